/*
 * Runs the text page. onCreateView inflates the layout, colours the edit box from App.colorsMap,
 * reads the share setting once, and takes over the activity's shared send button. It also limits
 * input with CommentInputFilter and watches edits with ContentTextWatcher. WordPublishTask submits
 * the text through PublishRequest off the UI thread; on success it toasts, finishes the activity
 * and may share, and on failure it toasts the error and clears isPublish. onPause empties the edit
 * box.
 */
package com.pelnotra.icodestar.zandouji.publish.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.publish.data.PublishRequest;
import com.pelnotra.icodestar.zandouji.utils.CommentInputFilter;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.ShareHelper;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;

public class PublishJYJYWordFragment extends Fragment {

	private static final String LOG_TAG = "PublishJYJYWordFragment";
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

    private WordListener listener;

	private String mParam1;
	private String mParam2;
    Menu menu;
	/**
	 * Arguments go into a Bundle so they survive recreation; onCreate reads them back.
	 */
	public static PublishJYJYWordFragment newInstance(String param1,
													  String param2) {
		PublishJYJYWordFragment fragment = new PublishJYJYWordFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public PublishJYJYWordFragment() {
		// Required empty public constructor
	}

	private Activity context;
	private SharedPreferences sp;
	private boolean isShareModel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
        setHasOptionsMenu(true);
	}
    EditText editText;
    /**
     * This field, not the local in publish, is the text handed to ShareHelper after a successful
     * post.
     */
    String content;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_publish_jyjyword,
				container, false);
		// Found by id before injection, because the colour and filter calls below need it.
		editText = (EditText) view.findViewById(R.id.publish_jyjy_word_et);
		View sendBtn = getActivity().findViewById(R.id.publish_jyjy_btn);
		editText.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
        editText.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
        editText.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
		view.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
		context = getActivity();

		sp= context.getSharedPreferences("sp_name",
				context.MODE_PRIVATE);
		// Read once here with a default of true, so a setting changed later in this page's life is
		// not seen.
		isShareModel = sp.getBoolean("is_share_model", true);
		// Replaces the voice fragment's listener on the same button until that fragment creates
		// its view again.
		sendBtn.setOnClickListener(new WordPublishClickListener(PublishJYJYWordFragment.this));
		ViewUtils.inject(this,view);
		// setFilters replaces any filters the layout gave the box, leaving only
		// CommentInputFilter.
		editText.setFilters(new InputFilter[]{ new CommentInputFilter()});
		editText.addTextChangedListener(new ContentTextWatcher(PublishJYJYWordFragment.this));
		return view;
	}

	public void onUriSelected(Uri uri) {
        if (listener != null) {
            listener.onUriSelected(uri);
        }
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
        listener = null;
	}

	

	public interface WordListener {
		public void onUriSelected(Uri uri);
	}
    class WordPublishTask extends AsyncTask<String, Integer, int[]> {

        @Override
        protected int[] doInBackground(String... params) {
            return publish(params);
        }

        @Override
        protected void onPostExecute(int[] result) {
            onPublishResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isPublish = true;
        }

        /**
         * Needs a text argument. Passing null voice and 0 duration marks a text-only post.
         */
        protected int[] publish(String... params) {
            String content = params[0];
            isPublish = true;
            PublishRequest mPR = new PublishRequest(getActivity());
            int[] result = mPR.submit(content, null, 0);
            return result;
        }

        protected void onPublishResult(int[] result) {
            super.onPostExecute(result);
            // Stops before getActivity and getResources when the fragment is no longer attached.
            if (!isAdded()) {
                isPublish = false;
                return;
            }
            if (result[0] == 0) {
                ToastUtils.getInstance().show(getActivity(), null, getResources()
                        .getString(R.string.publish_success));
                getActivity().finish();
                // Sharing needs the stored share flag and App.acType equal to 2; text posts use
                // share type 4.
                if(isShareModel&&App.acType==2)
                    ShareHelper.share(4,context, result[1], null, content, null, null);
            } else {
                // Cleared before the toast so a failed post can be sent again.
                isPublish = false;
                ToastUtils.getInstance().show(getActivity(), null, new ErrorMessages().getMessage(result[0], getActivity()));
            }
        }
    }
	@Override
	public void onPause() {
		super.onPause();
        // Runs on every pause, including when the activity is paused, so unsent text is discarded.
        editText.setText("");
	}

    /**
     * Set by WordPublishTask before and during the submit; cleared on failure or when the fragment
     * is detached.
     */
    boolean isPublish = false;

    private void sendBroad(){
        Intent intent = new Intent();
        intent.setAction("com.pelnotra.icodestar.zandouji.refurbishJYJY");
        getActivity().sendBroadcast(intent);
    }
}
