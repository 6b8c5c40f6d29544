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
 * goes this way. This reads the file as the stream decoder Robolectric does implement.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class HostImageDecoderShadow extends ShadowImageDecoder {

	@Implementation(minSdk = 31)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source source) throws IOException {
		return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
	}
}
