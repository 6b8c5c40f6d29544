/*
 * Builds a POST whose body is a single multipart/form-data part holding the bitmap encoded as
 * JPEG. The whole body is put together in memory: a part header, the compressed image bytes, then
 * a closing delimiter. The boundary that frames them is the one named in the Content-Type header.
 */
package jp.quatenex.android.common.http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.quatenex.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class UploadImageRequestStrategy implements HandyHttpClient.HttpRequestStrategy {
	public static final LogObject LOG = new LogObject("HandyHttpClient");
	private static final String DOUBLE_HYPHEN = "--";
	/**
	 * Used both in the Content-Type header and in the body delimiters, so the two always match.
	 */
	private static final String MULTIPART_BOUNDARY = "----";
	private static final String CRLR = "\r\n";
	/**
	 * Passed to Bitmap.compress as the JPEG quality, which runs from 0 to 100.
	 */
	private static final int DEFAULT_COMPRESSION_RATE = 90;
	
	private Bitmap bitmap;
	int compressionRate = DEFAULT_COMPRESSION_RATE;
	
	public UploadImageRequestStrategy(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setCompressionRate(int compressionRate) {
		this.compressionRate = compressionRate;
	}

    @Override
	public HttpUriRequest getHttpUriRequest(String uri) {
		HttpPost httpPost = new HttpPost(uri);
		String contentTypeValue = String.format(
        		"multipart/form-data; boundary=%s", 
        		MULTIPART_BOUNDARY);
		httpPost.addHeader("Content-Type", contentTypeValue);
		httpPost.setEntity(getHttpEntity());
		return httpPost;
	}
    
    private HttpEntity getHttpEntity() {
		try {
			return getHttpEntityWithException();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
    };

	private HttpEntity getHttpEntityWithException() throws Exception {
		StringBuilder headerString = new StringBuilder();
		// Opening delimiter: "--" plus the boundary gives six hyphens, followed by CRLF.
		headerString.append(DOUBLE_HYPHEN).append(MULTIPART_BOUNDARY).append(CRLR);
		headerString.append("Content-Disposition: form-data; name=\"Filedata\"; filename=\"attached_file.jpg\"").append(CRLR);
		headerString.append("Content-Type: image/jpeg").append(CRLR).append(CRLR);
		
		StringBuilder footerString = new StringBuilder();
		footerString.append(CRLR);
		// Closing delimiter: CRLF, then "--", the boundary and "--", eight hyphens in all, which
		// marks the end of the multipart body.
		footerString.append(DOUBLE_HYPHEN).append(MULTIPART_BOUNDARY).append(DOUBLE_HYPHEN).append(CRLR);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(headerString.toString().getBytes());
			bitmap.compress(Bitmap.CompressFormat.JPEG, compressionRate, baos);
			baos.write(footerString.toString().getBytes());
		} catch (IOException e) {
			LOG.warn(e);
		}

		return new ByteArrayEntity(baos.toByteArray());
	}
}
