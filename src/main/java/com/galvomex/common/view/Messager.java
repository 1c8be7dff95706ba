/*
 * Shows Android alert dialogs with an info icon, and a toast with a chosen gravity. Every dialog
 * button closes its dialog through cancel(). Buttons built by GetClickEvent then run the supplied
 * action with the dialog interface, and a null action only closes the dialog. The three dialog
 * overloads differ only in whether OK runs an action and whether a Cancel button is added.
 */
package com.galvomex.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galvomex.common.thread.IDataAction;

public class Messager {

	/**
	 * 弹出Dialog通知
	 * @param context
	 * @param title
	 * @param content
	 */
	public static void showMessageDialog(Context context, String title,String content){
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(content)
		.setPositiveButton(android.R.string.ok, GetClickCancelEvent())
		.setIcon(android.R.drawable.ic_menu_info_details)
		.show();
	}
	/**
	 * 弹出Dialog通知
	 * @param context
	 * @param title
	 * @param content
	 * @param action
	 */
	public static void showMessageDialog(Context context, String title,String content, final IDataAction action){
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(content)
		.setPositiveButton(android.R.string.ok, GetClickEvent(action))
		.setIcon(android.R.drawable.ic_menu_info_details)
		.show();
	}
	/**
	 * 弹出Dialog通知
	 * @param context
	 * @param title
	 * @param content
	 * @param confirmAction   
	 * @param cancelAction
	 */
	public static void showMessageDialog(Context context,String title,String content,final IDataAction confirmAction,final IDataAction cancelAction)
	{
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(content)
		.setPositiveButton(android.R.string.ok, GetClickEvent(confirmAction))
		.setNegativeButton(android.R.string.cancel, GetClickEvent(cancelAction))
		.setIcon(android.R.drawable.ic_menu_info_details)
		.show();
	}
	
	/**
	 * 弹出toast
	 * @param activity
	 * @param msg
	 * @param length
	 * @param gravity
	 */
	public static void showToast(Context activity, String msg, int length, int gravity){
		  // Length is passed straight to makeText, and gravity is applied with zero x and y
		  // offsets.
		  Toast t = Toast.makeText(activity, msg, length);
		  t.setGravity(gravity,0,0); 
		  t.show();  
	}
		
	private static DialogInterface.OnClickListener GetClickCancelEvent()
	{
		return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				// The plain OK button only closes the dialog; no callback runs.
				dialoginterface.cancel();
			}
		};
	}
	
	private static DialogInterface.OnClickListener GetClickEvent(final IDataAction action)
	{
		return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				// The action runs after the dialog has been asked to close, and it receives that
				// same dialog interface.
				dialoginterface.cancel();
				if(action != null)
					action.actionExecute(dialoginterface);
				
			}
		};
	}	
	
	
}
