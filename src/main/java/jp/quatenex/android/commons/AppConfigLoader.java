/*
 * Reads app-config.properties from the classpath and copies its debug, phase and nstat.phase
 * entries into AppConfig. load catches its exceptions and always returns a Properties object.
 * initAppConfig turns a missing or unrecognized value into false or RELEASE.
 */
package jp.quatenex.android.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.Phase;

public final class AppConfigLoader {
	
	public static final String DEFAULT_CONFIG_FILE_NAME = "app-config.properties";
	
	public static final String KEY_DEBUG = "debug";
	
	public static final String KEY_PHASE = "phase";
	
	public static final String KEY_NSTAT_PHASE = "nstat.phase";
	
	private AppConfigLoader() {
	}
	
	/**
	 * App 기본 configuration 파일 로딩 - debug on/off
	 */
	public static void initAppConfig() {
		initAppConfig(load());
	}

	/**
	 * App 기본 configuration 파일 로딩 - debug on/off
	 * @param prop 설정정보
	 */
	public static void initAppConfig(Properties prop) {
		if (prop != null) {
			// Only a case-insensitive "true" turns debug on. An absent key yields null, which
			// compares as false.
			AppConfig.setDebug(Boolean.TRUE.toString().equalsIgnoreCase(prop.getProperty(KEY_DEBUG)));

			// Phase.getInstance maps a name case-insensitively: "beta" gives BETA, while an
			// unknown or absent name gives RELEASE.
			AppConfig.setPhase(Phase.getInstance(prop.getProperty(KEY_PHASE)));
			AppConfig.setNstatPhase(Phase.getInstance(prop.getProperty(KEY_NSTAT_PHASE)));
		
			// The values are read back after setting, so the log shows what was actually applied.
			if (AppConfig.isDebug()) {
				LogObject.COMMONS_CORE_LOG_OBJECT.verbose("phase : " + AppConfig.getPhase());
				LogObject.COMMONS_CORE_LOG_OBJECT.verbose("nstat phase : " + AppConfig.getNstatPhase());
			}
		}
	}
	
	public static Properties load() {
		return load(DEFAULT_CONFIG_FILE_NAME);
	}
	
	public static Properties load(final String fileName) {
		Properties config = new Properties();
		InputStream in = null;
		try {
			in = AppConfigLoader.class.getClassLoader().getResourceAsStream(fileName);
			// A missing resource leaves in null, so Properties.load throws. The catch logs the
			// error and leaves config empty.
			config.load(in);
		} catch (Exception e) {
			LogObject.COMMONS_CORE_LOG_OBJECT.info(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogObject.COMMONS_CORE_LOG_OBJECT.info(e);
				}
			}
		}
		// Never null, so initAppConfig(load()) still applies the defaults when the file is
		// missing.
		return config;
	}
	
}
