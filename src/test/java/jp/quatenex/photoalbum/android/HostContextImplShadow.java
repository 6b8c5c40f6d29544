package jp.quatenex.photoalbum.android;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The host's part of bindService, given to every test by robolectric.properties: Robolectric connects a bound
 * service with a null name and binder, where a device creates the app's own service and hands over what its
 * onBind returns.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImplShadow extends ShadowContextImpl {

	@Override
	@Implementation
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		ComponentName name = intent.getComponent();
		if (name != null) {
			try {
				Class<? extends Service> cls = Class.forName(name.getClassName()).asSubclass(Service.class);
				Service service = Robolectric.buildService(cls, intent).create().get();
				Shadows.shadowOf(RuntimeEnvironment.getApplication())
						.setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return super.bindService(intent, connection, flags);
	}
}
