// Stand-in for the afinal library's FinalHttp: real HTTP with HttpURLConnection on a background
// thread, callbacks on the main looper (onStart, onLoading while downloading, onSuccess(String body
// | File), onFailure(Throwable, HTTP status or -1, message)). Defaults as afinal: utf-8, 10 s, 5 retries.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class FinalHttp {
	private String charset = "utf-8";
	private int timeout = 10 * 1000;
	private int retries = 5;

	public void configCharset(String charSet) { charset = charSet; }
	public void configTimeout(int timeout) { this.timeout = timeout; }
	public void configRequestExecutionRetryCount(int count) { retries = count; }

	public void get(String url, AjaxCallBack<? extends Object> callBack) { send(url, null, null, callBack); }
	// Null params send a GET in this stub, because send only switches to POST when params is set;
	// afinal's post always sends a POST.
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) { send(url, params, null, callBack); }
	public void download(String url, String target, AjaxCallBack<File> callBack) { send(url, null, target, callBack); }

	private void send(final String url, final AjaxParams params, final String target, final AjaxCallBack cb) {
		final Handler main = new Handler(Looper.getMainLooper());
		final String cs = charset;
		final int to = timeout, tries = retries;
		main.post(() -> cb.onStart());
		Thread t = new Thread(() -> {
			IOException last = null;
			for (int i = 0; i <= tries; i++) {
				HttpURLConnection c = null;
				try {
					c = (HttpURLConnection) new URL(encode(url)).openConnection();
					c.setConnectTimeout(to);
					c.setReadTimeout(to);
					if (params != null) {
						c.setRequestMethod("POST");
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = c.getOutputStream();
						out.write(params.toString().getBytes("UTF-8"));
						out.close();
					}
					final int code = c.getResponseCode();
					if (code < 200 || code >= 300) {
						final String msg = c.getResponseMessage() != null ? c.getResponseMessage() : "HTTP " + code;
						main.post(() -> cb.onFailure(new IOException("HTTP " + code + " " + msg), code, msg));
						return;
					}
					InputStream in = c.getInputStream();
					byte[] buf = new byte[8192];
					int n;
					if (target == null) {
						ByteArrayOutputStream bo = new ByteArrayOutputStream();
						while ((n = in.read(buf)) != -1) bo.write(buf, 0, n);
						in.close();
						final String body = new String(bo.toByteArray(), charsetOf(c.getContentType(), cs));
						main.post(() -> cb.onSuccess(body));
					} else {
						final File f = new File(target);
						if (f.getParentFile() != null) f.getParentFile().mkdirs();
						final long total = c.getContentLength();
						long cur = 0, lastTick = 0;
						OutputStream out = new FileOutputStream(f);
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							cur += n;
							long now = System.currentTimeMillis();
							if (now - lastTick >= 1000) {
								lastTick = now;
								final long done = cur;
								main.post(() -> cb.onLoading(total, done));
							}
						}
						out.close();
						in.close();
						final long done = cur;
						main.post(() -> { cb.onLoading(total < 0 ? done : total, done); cb.onSuccess(f); });
					}
					return;
				} catch (IOException e) {
					last = e;
				} finally {
					if (c != null) c.disconnect();
				}
			}
			final IOException err = last;
			main.post(() -> cb.onFailure(err, -1, String.valueOf(err)));
		});
		t.setDaemon(true);
		t.start();
	}

	// as the HTTP client would send it: spaces and bytes above 0x7F percent-encoded in UTF-8
	private static String encode(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			if (b < 0 || b == ' ') sb.append(String.format("%%%02X", b & 0xff));
			else sb.append((char) b);
		}
		return sb.toString();
	}

	private static String charsetOf(String contentType, String fallback) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "").trim();
			}
		}
		return fallback;
	}
}
