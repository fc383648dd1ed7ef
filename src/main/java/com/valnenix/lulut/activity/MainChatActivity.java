/*
 * Lists the current user's chat conversations and opens a chat when a row is tapped. onCreate
 * wires the back button, the empty view and the row click, and onResume rebuilds the rows from the
 * chat SDK's conversations on every return to the screen. The click listener reads the rows field
 * when the tap happens, so it always sees the list that onResume built last. Each row map holds
 * the keys "userId", "Name" and "text"; the adapter shows Name and text, and the click passes
 * userId and Name on to ChatActivity.
 */
package com.valnenix.lulut.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.valnenix.data.Data;
import com.valnenix.lulut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  消息：当前用户的会话，每行是对方的昵称和最后一条消息，点击进入聊天
 */
public class MainChatActivity extends Activity {
	private ListView lvChatMain_list;
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);

		findViewById(R.id.ivChatMain_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvChatMain_list = (ListView) findViewById(R.id.lvChatMain_list);
		lvChatMain_list.setEmptyView(findViewById(R.id.tvChatMain_empty));
		lvChatMain_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainChatActivity.this, ChatActivity.class);
				// position indexes rows directly, which holds because rows is the same list the
				// current adapter was built from.
				intent.putExtra("userId", rows.get(position).get("userId"));
				intent.putExtra("Name", rows.get(position).get("Name"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从聊天返回时刷新最后一条消息，最近的会话在前
		rows = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, List<EMMessage>> e : EMChatManager.getInstance().getAllConversations().entrySet()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("userId", e.getKey());
			row.put("Name", getName(e.getKey()));
			// Takes the last message of the conversation's list, so each conversation is expected
			// to hold at least one message.
			row.put("text", e.getValue().get(e.getValue().size() - 1).getText());
			// Inserting each row at index 0 puts the rows in the reverse of the map's iteration
			// order.
			rows.add(0, row);
		}
		lvChatMain_list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "Name", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	// 聊天帐号是 "vbuy"+memberkey，昵称从全部会员列表中取，取不到时显示帐号
	private String getName(String userId) {
		// substring(4) drops the four-character prefix, so "vbuy42" gives member key 42; if no
		// member is found the row shows "vbuy42".
		Map user = Data.getInstance().getUserByMemberKey(Integer.parseInt(userId.substring(4)));
		return user == null ? userId : user.get("name").toString();
	}
}
