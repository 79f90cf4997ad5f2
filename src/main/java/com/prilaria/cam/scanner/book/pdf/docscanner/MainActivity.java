/*
 * Main screen. On create it publishes itself as MainActivity.mi, has Global write the OCR data
 * file and sets up the drawer toggle in the action bar. On a first start only, it places the
 * document list fragment: the tablet variant in content_frame1 or the phone variant in
 * content_frame. iapCall starts the remove_ads purchase through Billing; on success it records
 * ad-free in Global and hides the banner.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import billing.Billing;

/**
 * The start: the document list in a drawer layout; on a tablet the list and the open document
 * side by side.
 */
public class MainActivity extends BaseActivity implements MainInterface {
	/** Folder of the OCR data (tessdata/) and of the OCR working image. */
	public static String DATA_PATH = Environment.getExternalStorageDirectory().toString()
			+ "/SmartScanDocScanner/";
	public static MainInterface mi = null;

	DrawerLayout drawerLayout = null;
	ActionBarDrawerToggle drawerToggle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mi = this;
		Global.globalObj.checkandWriteTessDatafile();
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
		drawerLayout.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// syncState matches the toggle's icon to whether the drawer is open or closed right now.
		drawerToggle.syncState();

		// After a recreate the fragment manager restores the fragment itself, so adding one again
		// would stack a second list.
		if (savedInstanceState == null) {
			if (getResources().getBoolean(R.bool.isTablet)) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame1, new DocumentInboxTab()).commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, new DocumentInbox()).commit();
			}
		}
		// BuyProPrompt is consulted only when RateUs.app_launched returns false.
		if (!RateUs.app_launched(this)) {
			BuyProPrompt.shouldShowPrompt(this);
		}
	}

	public void openLeftDrawer() {
		drawerLayout.openDrawer(findViewById(R.id.left_drawer));
	}

	public void setDrawerIndicaterFalse() {
		// With the indicator off, the home button shows the up arrow instead of the drawer icon.
		drawerToggle.setDrawerIndicatorEnabled(false);
	}

	public void setDrawerIndicaterTrue() {
		drawerToggle.setDrawerIndicatorEnabled(true);
	}

	@Override
	public void iapCall() {
		Billing.purchase("remove_ads", new Billing.PurchaseListener() {
			@Override
			public void onPurchaseResult(String sku, boolean paid) {
				if (paid) {
					Global.getInstance(MainActivity.this).setAdFreeAsTrue();
					findViewById(R.id.adView).setVisibility(View.GONE);
				} else {
					Toast.makeText(MainActivity.this, "Purchase not completed", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
