/*
 * Backs a list of language names and shows, for each one, whether its Tesseract data file exists
 * under MainActivity.DATA_PATH/tessdata. The row at position i looks up the code at index i of the
 * iso6393 string array, so the name list and that array must share an order, and the array must
 * have at least as many entries as the list.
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

public class TextAdaptor extends BaseAdapter {

	String DATA_PATH=MainActivity.DATA_PATH+"/tessdata";
	String lastheader = "null";
	LayoutInflater minflater = null;
	
	
	Context context=null;
	int firstVisPos = 0;
	int lastVisPos = 0;
	public ArrayList<String> mStringList=null;;

	String[] codes=null;
	public TextAdaptor(Context mcontext,ArrayList<String> stringList) 
	{
		minflater = LayoutInflater.from(mcontext);
		this.context=mcontext;
		codes=context.getResources().getStringArray(R.array.iso6393);
		mStringList=stringList;
	}
	public void setFirstVisiblePos(int p)
	{
		firstVisPos=p;
	}
	public void setLastVisiblePos(int p)
	{
		lastVisPos=p;
	}

	@Override
	public int getCount() 
	{
		return mStringList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null here and an id of 0 for every position, so callers must read mStringList
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
			
			// A new row is inflated on every call, so the installed status is checked on the file
			// system again each time a row is shown.
			View v = minflater.inflate(R.layout.lang_install_row, null);
			
			TextView tv=(TextView)v.findViewById(R.id.option);
			tv.setText(mStringList.get(position));
			
			TextView statusview=(TextView)v.findViewById(R.id.status);
			// The file name is the language code plus ".traineddata"; if the file exists the
			// language is shown as installed.
			File path=new File(DATA_PATH,codes[position]+".traineddata");
			if (path.exists()) 
			{
				statusview.setTextColor(Color.parseColor("#43CD80"));
				statusview.setText("Installed");
			}
			else
			{
				statusview.setTextColor(Color.parseColor("#B0171F"));
				statusview.setText("Not Installed");
			}
			return v;
	}
	
	
}
