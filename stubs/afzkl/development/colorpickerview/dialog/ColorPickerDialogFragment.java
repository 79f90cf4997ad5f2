/*
 * Stand-in for the ColorPickerView library's dialog (afzkl.development.colorpickerview.dialog.
 * ColorPickerDialogFragment, not served by Maven): a dialog with a swatch and hue, saturation,
 * value (and, if asked, alpha) sliders, starting at the given colour. OK hands the chosen colour
 * to the listener; closing the dialog in any way reports the dismissal.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

public class ColorPickerDialogFragment extends DialogFragment {

	public interface ColorPickerDialogListener {
		void onColorSelected(int dialogId, int color);

		void onDialogDismissed(int dialogId);
	}

	private ColorPickerDialogListener listener;

	public static ColorPickerDialogFragment newInstance(int dialogId, String title,
			String okButtonText, int initialColor, boolean showAlphaSlider) {
		Bundle args = new Bundle();
		args.putInt("id", dialogId);
		args.putString("title", title);
		args.putString("ok", okButtonText);
		args.putInt("init_color", initialColor);
		args.putBoolean("alpha", showAlphaSlider);
		ColorPickerDialogFragment frag = new ColorPickerDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	public void setListener(ColorPickerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		final int initial = args.getInt("init_color");
		final float[] hsv = new float[3];
		Color.colorToHSV(initial, hsv);
		final int[] alpha = { Color.alpha(initial) };
		final int[] color = { initial };
		final View swatch = new View(getActivity());
		swatch.setBackgroundColor(initial);
		swatch.setMinimumHeight(120);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		root.addView(swatch);
		String[] names = { "hue", "saturation", "value", "alpha" };
		int[] max = { 360, 100, 100, 255 };
		int[] start = { Math.round(hsv[0]), Math.round(hsv[1] * 100), Math.round(hsv[2] * 100),
				alpha[0] };
		for (int i = 0; i < (args.getBoolean("alpha") ? 4 : 3); i++) {
			final int channel = i;
			SeekBar bar = new SeekBar(getActivity());
			bar.setContentDescription(names[i]);
			bar.setMax(max[i]);
			bar.setProgress(start[i]);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (channel == 3) {
						alpha[0] = progress;
					} else {
						hsv[channel] = channel == 0 ? progress : progress / 100f;
					}
					color[0] = Color.HSVToColor(alpha[0], hsv);
					swatch.setBackgroundColor(color[0]);
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			root.addView(bar);
		}
		String ok = args.getString("ok");
		return new AlertDialog.Builder(getActivity()).setTitle(args.getString("title"))
				.setView(root)
				.setPositiveButton(ok != null ? ok : "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onColorSelected(args.getInt("id"), color[0]);
						}
					}
				}).create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDialogDismissed(getArguments().getInt("id"));
		}
	}
}
