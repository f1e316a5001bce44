/*
 * Shows a bundled HTML about or help page in a WebView with pinch zoom and no on-screen zoom
 * buttons. The first letter of the doc_id extra picks the page, "A" for about and "H" for help,
 * and the Chinese file is used when the app language is "zh". Any other id loads the asset folder
 * itself and sets no title.
 */
package net.vallevel.go4goClientFree;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

public class DocumentActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		String url = "file:///android_asset/";

		String doc_id = getIntent().getStringExtra("doc_id");
		if (doc_id.startsWith("A")) {
			// 关于
			url += MyApplication.language.equals("zh") ? "zh_about.html"
					: "about.html";
			setTitle(R.string.main_menu_about);
		} else if (doc_id.startsWith("H")) {
			// 新手帮助
			url += MyApplication.language.equals("zh") ? "zh_help.html"
					: "help.html";
			setTitle(R.string.main_menu_help);
		}
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.loadUrl(url);
	}
}
