/*
 * Builds a dialog that holds one ListView and browses external storage, starting in its Download
 * folder. showFolder clears and refills one shared list of File objects in step with the adapter
 * rows. That lets the click listener turn a tapped position straight into a File: a folder is
 * listed in place, and a file ends the choice by passing its path to the callback and dismissing
 * the dialog.
 */
package com.cyrovik.mrkv8;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog that lists a folder, starting in Download on external storage: ".." to go up, the
 * sub-folders, and the files whose extension is in the ';'-separated filter. A tapped folder is
 * listed; a tapped file is handed to the callback as "path" and the dialog closes.
 */
public class FileChooserDialog {

	public static Dialog createDialog(int id, final Context context, String title, final BundleCallback callback,
			final String filter, final Map<String, Integer> images) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		final ListView listView = new ListView(context);
		final List<File> files = new ArrayList<File>();
		showFolder(context, listView, files, new File(Environment.getExternalStorageDirectory(), "Download"), filter, images);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Position indexes files because showFolder adds each row and its File together.
				// The ".." row, when present, is position 0 and holds the parent folder, so
				// tapping it goes up.
				File file = files.get(position);
				if (file.isDirectory()) {
					showFolder(context, listView, files, file, filter, images);
				} else {
					Bundle result = new Bundle();
					result.putString("path", file.getPath());
					callback.accept(result);
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(listView);
		return dialog;
	}

	/**
	 * Fills files and the list's rows in the same order, so a tapped position indexes files.
	 */
	private static void showFolder(Context context, ListView listView, List<File> files, File folder, String filter,
			Map<String, Integer> images) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Cleared in place rather than replaced, because the click listener keeps a reference to
		// this same list.
		files.clear();
		if (folder.getParentFile() != null)
			addRow(rows, files, folder.getParentFile(), "..", images, "..");
		// listFiles returns null for a folder it cannot read, which leaves only the ".." row.
		// Entries come in listFiles order, unsorted, and folders are shown whatever the filter.
		File[] list = folder.listFiles();
		if (list != null) {
			for (File file : list) {
				String name = file.getName();
				// Takes the text after the last '.', lower-cased. With no dot, lastIndexOf gives
				// -1 and the whole name is taken, which is why the file branch also requires a
				// dot. Example: filter ".bmp;.JPG" becomes ";.bmp;.jpg;", and "Photo.JPG" yields
				// ";.jpg;", which it contains.
				String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
				if (file.isDirectory())
					addRow(rows, files, file, name, images, "/");
				else if (name.contains(".") && (";" + filter.toLowerCase() + ";").contains(";." + extension + ";"))
					addRow(rows, files, file, name, images, extension);
			}
		}
		listView.setAdapter(new SimpleAdapter(context, rows, R.layout.list_items,
				new String[] { "ImageManager", "ItemManager" }, new int[] { R.id.ImageManager, R.id.ItemManager }));
	}

	private static void addRow(List<Map<String, Object>> rows, List<File> files, File file, String name,
			Map<String, Integer> images, String kind) {
		Map<String, Object> row = new HashMap<String, Object>();
		// The image is looked up by kind: ".." for the parent row, "/" for folders and the
		// extension for files. A kind with no entry takes the image stored under the empty key.
		row.put("ImageManager", images.containsKey(kind) ? images.get(kind) : images.get(""));
		row.put("ItemManager", name);
		rows.add(row);
		files.add(file);
	}
}
