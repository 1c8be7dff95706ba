/*
 * Shares a piece of content through ShareModel.autoShareToWeibo. publishShare maps a numeric
 * content type onto a ShareBundle category, then fills in the text, a link built from the item id
 * and an image URI. The two collectInfo overloads take type, text and id from an InfoBean or from
 * a ContentBean's jyjy word and pass them to publishShare.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.app.Activity;

import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.miridor.libs.share.ShareBundle;
import com.miridor.libs.share.ShareModel;

/**
 * 收藏，转发帮助
 * 
 * 
 */
public class ShareUtil {

	public static void publishShare(int type, String content, int infoId,
			String imgUrl, Activity activity) {
		ShareBundle shareBundle = new ShareBundle();

		// Type codes not listed here leave the bundle type unset, and sharing still goes ahead
		// with the text, link and image.
		switch (type) {
		case 1:
		case 8:
		case 11:
		case 12:
			shareBundle.setType(ShareBundle.TYPE_JOKES);
			break;
		case 2:
		case 7:
		case 10:
			shareBundle.setType(ShareBundle.TYPE_VIDEO);
			break;
		case 3:
		case 6:
			shareBundle.setType(ShareBundle.TYPE_APP);
			break;
		case 4:
		case 5:
			shareBundle.setType(ShareBundle.TYPE_JIYU);
			break;

		case 99:
			shareBundle.setType(ShareBundle.TYPE_GAME);
			break;
		default:
			break;
		}

		shareBundle.setText(content);
		// The id is inserted by plain string replacement of the %d placeholder, e.g. infoId 42
		// produces a link with id=42.
		String targetUrl = "http://app.example/index.php?m=Index&a=index&id=%d&from=singlemessage&isappinstalled=1"
				.replace("%d", String.valueOf(infoId));
		shareBundle.setTargetUrl(targetUrl);
		shareBundle.setImgUri(imgUrl);
		ShareModel.getInstance().autoShareToWeibo(activity, shareBundle);
	}

	/**
	 * path is passed on as the share image URI.
	 */
	public void collectInfo(InfoBean infoBean, Activity activity, String path) {
		int typeId = infoBean.getTypeId();
		String content = infoBean.getContent();
		int infoId = infoBean.getInfoId();

		publishShare(typeId, content, infoId, path, activity);
	}

	public void collectInfo(ContentBean contentBean, Activity activity,
			String path) {
		int type = contentBean.getType();
		// contentBean must carry a non-null jyjy object, because its word becomes the share text.
		String content = contentBean.getJyjy().getWord();
		int id = contentBean.getId();

		publishShare(type, content, id, path, activity);
	}
}
