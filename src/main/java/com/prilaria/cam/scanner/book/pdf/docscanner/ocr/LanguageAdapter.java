/*
 * Backs a list of language names with rows that show each name and whether its recognition data
 * file is present in the tessdata folder under MainActivity.DATA_PATH. getView checks the file
 * system each time a row is bound, so calling notifyDataSetChanged after an install or delete is
 * enough to refresh every status.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner.ocr;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaria.cam.scanner.book.pdf.docscanner.MainActivity;
import com.prilaria.cam.scanner.book.pdf.docscanner.R;

import java.io.File;
import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
	String dataDir = MainActivity.DATA_PATH+"/tessdata";
		
	String emptyLabel = "null";
	LayoutInflater inflater = null;
	Context context = null;
	int lastPosition = 0;
	int lastCount = 0;
	public ArrayList<String> labels = null;
	
	String[] isoCodes=null;
	/**
	 * The label list and the iso6393 array are read by the same position, so they must share order
	 * and hold at least as many codes as there are labels.
	 */
	public LanguageAdapter(Context context, ArrayList<String> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		
		isoCodes=this.context.getResources().getStringArray(R.array.iso6393);
		labels=list;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call; convertView is not reused.
		convertView = inflater.inflate(R.layout.lang_install_row, null);
		

		TextView label = (TextView) convertView.findViewById(R.id.option);
		label.setText(labels.get(position));

		TextView status = (TextView) convertView.findViewById(R.id.status);
		
			if (new File(dataDir, isoCodes[position]
					+ ".traineddata").exists()) {
				status.setTextColor(Color.parseColor("#43CD80"));
				status.setText("Installed");
			} else {
				status.setTextColor(Color.parseColor("#B0171F"));
				status.setText("Not Installed");
			}
		

		return convertView;
	}

}
