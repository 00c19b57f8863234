/*
 * Fetches the neighborhood list once on create and shows the names. It returns the chosen id and
 * name to the calling activity, plus a building number the user types in. ids and names are
 * parallel arrays filled together from the response, so one list position indexes both. With the
 * intent extra flag set to 22, the building prompt is skipped and an empty building number is
 * returned.
 */
package com.fennenor.citylist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvator.android.BaseActivity;
import com.fennenor.network.NetWorkRequest;
import com.jinlin.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 选择小区: 返回 NID, NNAME, LUOHAO(楼号, flag为22时不问) */
public class CityList extends BaseActivity {
	private ListView listView;
	/**
	 * ids[i] and names[i] come from the same JSON object; both stay null until a response arrives,
	 * and no adapter is set before then, so no row can be tapped early.
	 */
	private String[] ids, names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		ViewGroup top = (ViewGroup) findViewById(R.id.citylist_top_layout);
		((TextView) top.findViewById(R.id.center_title)).setText("选择小区");
		((ImageButton) top.findViewById(R.id.left_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.citylist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(ids[position], names[position]);
			}
		});
		new NetWorkRequest(this).getNeighborhoodList(1401);
	}

	private void choose(final String nid, final String name) {
		if (getIntent().getIntExtra("flag", 0) == 22) {
			back(nid, name, "");
			return;
		}
		final EditText louhao = new EditText(this);
		louhao.setHint("楼号");
		// The dialog has only a confirm button; backing out of it returns to the list without a
		// result.
		new AlertDialog.Builder(this).setTitle(name).setView(louhao)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						back(nid, name, louhao.getText().toString());
					}
				}).show();
	}

	private void back(String nid, String name, String louhao) {
		Intent data = new Intent();
		data.putExtra("NID", nid);
		data.putExtra("NNAME", name);
		data.putExtra("LUOHAO", louhao);
		// The caller reads NID, NNAME and LUOHAO from this intent with RESULT_OK; on the flag 22
		// path LUOHAO is the empty string.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		try {
			// Expects an object whose data array holds objects with id and name; a missing key or
			// a wrong type throws JSONException, which shows the failure toast and leaves the list
			// as it was.
			JSONArray data = new JSONObject(strMsg).getJSONArray("data");
			ids = new String[data.length()];
			names = new String[data.length()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = data.getJSONObject(i).getString("id");
				names[i] = data.getJSONObject(i).getString("name");
			}
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		} catch (JSONException e) {
			showShortToast("获取小区失败");
		}
	}

	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
		showShortToast("网络连接失败");
	}
}
