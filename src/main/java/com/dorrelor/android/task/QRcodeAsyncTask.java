/*
 * Decodes a QR code from a bitmap on a background thread and hands the decoded text to the
 * activity's openUrl on the main thread.
 */
package com.dorrelor.android.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

class QRcodeAsyncTask extends AsyncTask<Bitmap, Void, String> {
	
	Bitmap res = null;
	ImageViewActivity activity = null;
	
	public QRcodeAsyncTask(Bitmap bmp, ImageViewActivity activity) {
		
		this.res = bmp;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Bitmap... arg0) {
		
		// The bitmap given to the constructor is used; arguments passed to execute are ignored.
		return QRCodeDecoder.syncDecodeQRCode(res);
	}

	@Override
	protected void onPostExecute(String text) {
		
		activity.openUrl(text);
	}
}
