/*
 * Directory picker over external storage: a list of subfolders, with ".." first below the root,
 * lets the user walk the tree while a text view shows the current path. The intent may supply a
 * starting folder, created if it is missing, a default file name, and the class name used to build
 * the result intent. OK returns "path" as the current folder, or as folder plus "/" plus the typed
 * name when the name field is shown; cancel returns RESULT_CANCELED. DirectoryAdapter keeps the
 * current path and entry list, and both item clicks and back move through its openItem.
 */
package com.lanlera.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelDirActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher
{
	ListView fileList;
	TextView pathView;
	EditText fileNameEdit;
	/**
	 * True when no default_name is given; the name field is then hidden and OK returns the folder
	 * alone.
	 */
	boolean fileNameHidden = false;
	String resultClassName;
	DirectoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		fileNameHidden = false;
		setContentView(R.layout.activity_selectdir);

		Intent intent = getIntent();
		String fileName = getIntent().getStringExtra("default_name");
		String fileFolder = getIntent().getStringExtra("default_folder");
		if ((fileName == null) || (fileName.length() == 0)) {
			fileNameHidden = true;
		}
		resultClassName = intent.getStringExtra("result_class_name");

		fileList = findViewById(R.id.sel_dir_file_list);
		pathView = findViewById(R.id.sel_dir_path);
		pathView.requestFocus();
		fileNameEdit = findViewById(R.id.sel_dir_file_name);
		if (!fileNameHidden) {
			fileNameEdit.addTextChangedListener(this);
			fileNameEdit.setText(fileName);
			fileNameEdit.clearFocus();
		} else {
			fileNameEdit.setVisibility(View.GONE);
		}
		findViewById(R.id.sel_dir_ok).setOnClickListener(this);
		findViewById(R.id.sel_dir_cancel).setOnClickListener(this);
		fileList.setOnItemClickListener(this);

		adapter = new DirectoryAdapter(this);

		fileList.setAdapter(adapter);
		// A folder that exists or can be created becomes the start; otherwise the list stays at
		// the storage root.
		if (fileFolder != null) {
			if (ensureDirectory(fileFolder)) {
				adapter.setPath(fileFolder);
			}
		}

		pathView.setText(adapter.currentPath);
	}

	@Override
	protected void onDestroy()
	{
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		adapter.openItem(position);
		pathView.setText(adapter.currentPath);
	}

	@Override
	public void onBackPressed()
	{
		// Below the root, back behaves like tapping ".." at position 0; at the root the activity
		// closes normally.
		if (!adapter.currentPath.equalsIgnoreCase(adapter.rootPath)) {
			adapter.openItem(0);
			pathView.setText(adapter.currentPath);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		String resultPath;
		if (id == R.id.sel_dir_ok) {
			if (fileNameHidden) {
				if (resultClassName == null) {
					finish();
					return;
				}
				// If the class cannot be loaded, no result is set, but the activity still
				// finishes, so the caller receives Android's default canceled result.
				try {
					Class<?> cls = Class.forName(resultClassName);
					Intent ret = new Intent(this, cls);
					resultPath = adapter.currentPath;
					ret.putExtra("path", resultPath);
					setResult(RESULT_OK, ret);
				} catch (Exception ex) {
				}
			} else {
				if ((fileNameEdit == null)) {
					finish();
					return;
				}
				// Empty names and names starting with "." are refused with a toast, and the screen
				// stays open.
				if ((fileNameEdit.getText() == null) || fileNameEdit.getText().length() == 0 || fileNameEdit.getText().toString().startsWith(".")) {
					Toast.makeText(this, R.string.select_dir_specify_file_name, Toast.LENGTH_SHORT).show();
					return;
				}
				if (resultClassName == null) {
					finish();
					return;
				}
				try {
					Class<?> cls = Class.forName(resultClassName);
					Intent ret = new Intent(this, cls);
					// Folder "/sdcard/Rec" with name "call1" gives "/sdcard/Rec/call1".
					resultPath = adapter.currentPath + "/" + fileNameEdit.getText();
					ret.putExtra("path", resultPath);
					setResult(RESULT_OK, ret);
				} catch (Exception ex) {
				}
			}
			finish();
		} else if (id == R.id.sel_dir_cancel) {
			try {
				if (resultClassName != null) {
					Class<?> cls = Class.forName(resultClassName);
					Intent ret = new Intent(this, cls);
					setResult(RESULT_CANCELED, ret);
				}
			} catch (Exception ex) {
			}
			finish();
		}
	}

	//------------------------------------ TextWatcher implementation ---------------------------------
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Editing the name only refreshes the path label.
		if (adapter != null) {
			pathView.setText(adapter.currentPath);
		}
	}

	//-------------------------------------------------------------------------------------------------

	class DirectoryAdapter extends BaseAdapter
	{
		String currentPath;
		/**
		 * The root defaults to "/" and is replaced by the external storage path when that is
		 * non-empty; ".." is never listed at the root, so taps cannot climb above it.
		 */
		String rootPath = "/";

		List<String> entries = new ArrayList<String>();
		LayoutInflater inflater;

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			if (convertView == null) {
				// The row's TextView is kept in its tag, so recycled rows skip findViewById.
				convertView = inflater.inflate(R.layout.select_dir_item, null);
				text = convertView.findViewById(R.id.folder_name);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			if (text != null) {
				if ((position >= 0) && (entries.size() > position)) {
					text.setText(entries.get(position));
				}
			}
			return convertView;
		}

		DirectoryAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			String path =  Environment.getExternalStorageDirectory().getAbsolutePath();
			if ((path != null) && (!path.equals(""))) {
				this.rootPath = path;
			}
			currentPath = rootPath;
			loadEntries();
		}

		public void release()
		{
			if (entries != null) {
				entries.clear();
				entries = null;
			}
			inflater = null;
		}

		void enterFolder(String name)
		{
			currentPath += "/";
			currentPath += name;
			loadEntries();
			notifyDataSetChanged();
		}

		void goUp()
		{
			File childFile = new File(currentPath);
			File parentFile = childFile.getParentFile();
			// The filesystem root has no parent, so there is nowhere further up to go.
			if (parentFile == null) {
				return;
			}
			currentPath = parentFile.getAbsolutePath();
			loadEntries();
			notifyDataSetChanged();
		}

		/**
		 * Position 0 means ".." only below the root, because loadEntries adds ".." only there and
		 * sorts it first; at the root, position 0 is a real folder.
		 */
		void openItem(int position)
		{
			if ((position == 0) && !currentPath.equals(rootPath)) {
				goUp();
			} else {
				enterFolder(entries.get(position));
			}
		}

		public void setPath(String path)
		{
			currentPath = path;
			loadEntries();
		}

		/**
		 * A folder that cannot be listed shows only "..", below root. Sorting keeps ".." first,
		 * ahead of names such as "-x" that sort before it, since openItem relies on that.
		 */
		void loadEntries()
		{
			File folder = new File(currentPath);
			File[] files = folder.listFiles();
			entries.clear();
			if (!currentPath.equals(rootPath)) {
				entries.add("..");
			}
			if (files != null) {
				for (File file : files) {
					// Only subdirectories are listed; plain files are ignored.
					if (file.isDirectory()) {
						entries.add(file.getName());
					}
				}
			}
			if (entries.size() >= 2)
				Collections.sort(entries, (a, b) -> a.equals("..") ? -1 : b.equals("..") ? 1 : a.compareTo(b));
		}
	}

	/**
	 * Returns true when the path already exists, whether it is a folder or a file; otherwise it
	 * returns whether mkdirs created the folder and any missing parents.
	 */
	public boolean ensureDirectory(String path)
	{
		File directory = new File(path);
		if (!directory.exists()) {
			return directory.mkdirs();
		} else {
			return true;
		}
	}
}
