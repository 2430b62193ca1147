package com.obmezo.qbz.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;

/**
 * 新版本下载：由MainActivity用new创建，只使用传入的context
 */
public class UpdateActivity {

	public UpdateActivity() {
	}

	public void downLoadApk(final Context context) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(context.getString(R.string.sb_downloading));
		pd.setCancelable(false);
		pd.show();
		String url = MyConstants.Config.baseurl + "appapi/apk/qbz.apk";
		String target = new File(context.getExternalCacheDir(), "qbz.apk").getAbsolutePath();
		new FinalHttp().download(url, target, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				pd.setMax((int) count);
				pd.setProgress((int) current);
			}

			@Override
			public void onSuccess(File t) {
				pd.dismiss();
				//安装新版本
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pd.dismiss();
				Toast.makeText(context, context.getString(R.string.sb_downloadfail), Toast.LENGTH_LONG).show();
			}
		});
	}
}
