package guides;

import android.webkit.WebViewClient;

/** Keeps the links of a guide inside its WebView instead of handing them to a browser. */
public class GuideWebViewClient extends WebViewClient {
}
