/*
 * Fragment that shows one image file, decoded at full size, in the preview layout's image view.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PagerPage extends Fragment {

	ViewGroup container = null;
	Context mContext = null;
	String filepath="";

	/** The system recreates the page with this constructor and the arguments that name its file. */
	public PagerPage() {
	}

	/**
	 * Puts the path into the arguments as well as the field, because onCreateView reads it back
	 * from the arguments.
	 */
	PagerPage(String filepath) {
		this.filepath =filepath;
		Bundle args = new Bundle();
		args.putString("filepath", filepath);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		filepath = getArguments().getString("filepath");
		ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.activity_image_preview, null);
		// the context is taken from the inflated view
		this.container = viewGroup;
		this.mContext = this.container.getContext();
		createView();
		return this.container;
	}

	private void createView(){
		ImageView actualImage = (ImageView)container.findViewById(R.id.actualimage);
		// Decodes with no sampling. If the file can't be read or decoded, decodeFile returns null
		// and the view shows no image.
		actualImage.setImageBitmap(BitmapFactory.decodeFile(filepath));
	}
}
