/*
 * Builds thumbnail URLs by appending a resize or crop postfix to image-proxy URLs. Both makeURL
 * overloads pass the enum's postfix to formatUrl. formatUrl appends "/" and the postfix only when
 * the whole URL matches the proxy pattern. Other URLs come back unchanged, and null or empty input
 * becomes an empty string.
 */
package jp.quatenex.photoalbum.android.common.util;

import android.text.TextUtils;

public class ImageProxyURLUtils {

    private static final String IMAGE_PROXY_DOMAIN_PATTERN = "http://tc[1-4][.]cdn[.]example/.*";
    private static final String IMAGE_PROXY_URL_FORMAT = "%s/%s";

    public static String makeURL(String imageProxyUrl, ThumbnalType.Resize mode) {
        return formatUrl(imageProxyUrl, mode.getPostfix());
    }

    public static String makeURL(String imageProxyUrl, ThumbnalType.Crop mode) {
        return formatUrl(imageProxyUrl, mode.getPostfix());
    }

    private static String formatUrl(String imageProxyUrl, String postfix) {
        if (TextUtils.isEmpty(imageProxyUrl)) {
            imageProxyUrl = "";
        } else {
            // String.matches requires the entire string to match, so the host must be tc1 to tc4
            // at the very start. For a matching url and Resize._200x0, the result is url +
            // "/r.200x0".
            if (imageProxyUrl.matches(IMAGE_PROXY_DOMAIN_PATTERN)) {
                imageProxyUrl = String.format(IMAGE_PROXY_URL_FORMAT, imageProxyUrl, postfix);
            }
        }
        return imageProxyUrl;
    }

    public static class ThumbnalType {

        private ThumbnalType() {
        }

        public enum Resize implements Mode {
            _120x90("r.120x90"), _200x0("r.200x0"), _592x0("r.592x0"), _300x0("r.300x0");
            private String postfix;

            Resize(String postfix) {
                this.postfix = postfix;
            }

            @Override
            public String getPostfix() {
                return postfix;
            }
        }

        public enum Crop implements Mode {
            _120x120("c.120x120"), _85x85("c.85x85"), _80x80("c.80x80"), _55x55("c.55x55"), _33x33("c.33x33"), _190x190("c.190x190"), _95x95("c.95x95"), _127x95(
                    "c.127x95"), _112x112("c.112x112"), _140x140("c.140x140"), _58x58("c.58x58"), _212x140("c.212x140"),;
            private final String postfix;

            Crop(String postfix) {
                this.postfix = postfix;
            }

            @Override
            public String getPostfix() {
                return postfix;
            }
        }

        /**
         * Both enums implement this interface, so formatUrl needs only the postfix string.
         */
        private interface Mode {
            String getPostfix();
        }

    }
}
