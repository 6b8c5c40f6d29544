package jp.quatenex.photoalbum.android;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import android.graphics.ImageDecoder;

/**
 * The host's part of decoding an image file, given to every test by robolectric.properties: SDK 35's ImageDecoder
 * opens a file through nCreate(FileDescriptor, long, boolean, Source), which Robolectric's image decoder leaves
 * native (a null decoder), where a device decodes the file. MediaStore.Images.Media.insertImage(resolver, path, ...)
 * and MediaStore.Images.Thumbnails.getThumbnail go this way. This hands the file's bytes to the byte-array decoder
 * Robolectric does implement (its stream decoder reads the header off the stream and then decodes a blank image).
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class HostImageDecoderShadow extends ShadowImageDecoder {

	@Implementation(minSdk = 31)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source source) throws IOException {
		byte[] data = new FileInputStream(fd).readAllBytes();
		return nCreate(data, 0, data.length, preferAnimation, source);
	}
}
