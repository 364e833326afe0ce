/*
 * Builds an alert dialog of five stacked text fields (name, code, price, note, count) prefilled
 * from the caller's values. On OK it reads each field back trimmed, turns blanks into null, parses
 * price and count, and passes all five to EditorListener.onItemAdded. Cancel closes the dialog
 * without calling the listener.
 */
package com.belsarix.barcodeinventorymanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The product editor: name, code, price, note and count; OK hands them to the listener, an empty
 * field as null.
 */
public class EditorDialog
{
	public interface EditorListener
	{
		void onItemAdded(String sProduct, String sCode, Double price, String sDesc, int count);
	}

	/**
	 * The field takes the layout's context and is appended below the fields added before it, so
	 * child order follows call order: name 0, code 1, price 2, note 3, count 4.
	 */
	private static EditText addField(LinearLayout layout, String hint, String text, int inputType)
	{
		EditText field = new EditText(layout.getContext());
		field.setHint(hint);
		field.setInputType(inputType);
		field.setText(text);
		layout.addView(field);
		return field;
	}

	/**
	 * Whitespace-only text counts as empty, e.g. "  7 " gives "7" and "   " gives null.
	 */
	private static String textOf(EditText field)
	{
		String s = field.getText().toString().trim();
		return s.length() > 0 ? s : null;
	}

	public static void show(Activity activity, final EditorListener listener, String name, String code,
			String title, double price, String note, int count)
	{
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText nameField = addField(layout, "Name", name, InputType.TYPE_CLASS_TEXT);
		final EditText codeField = addField(layout, "Code", code, InputType.TYPE_CLASS_TEXT);
		// A price of 0 is shown as an empty field.
		final EditText priceField = addField(layout, "Price", price != 0 ? String.valueOf(price) : null,
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		final EditText noteField = addField(layout, "Note", note, InputType.TYPE_CLASS_TEXT);
		// Unlike price, count always shows its number, so a new product starts with "0" in the
		// field.
		final EditText countField = addField(layout, "Count", String.valueOf(count),
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Unreadable numbers count as empty: no price, count 0.
						Double price = null;
						int count = 0;
						// A blank field gives null, and parsing null throws, so price stays null,
						// which Inventory.add treats as keeping the stored price.
						try { price = Double.valueOf(textOf(priceField)); } catch(Throwable t) {}
						try { count = Integer.parseInt(textOf(countField)); } catch(Throwable t) {}
						// A null name or code reaches Inventory.add through
						// StartActivity.onItemAdded, which then drops the entry.
						listener.onItemAdded(textOf(nameField), textOf(codeField), price, textOf(noteField), count);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
