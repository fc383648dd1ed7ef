package com.valnenix.lulut.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.valnenix.lulut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  聊天：与一位用户（extras "userId" = "vbuy"+memberkey，"Name" 昵称）的消息
 */
public class ChatActivity extends Activity {
	private String userId, name;
	private ListView lvChat_list;
	private EditText etChat_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		userId = getIntent().getStringExtra("userId");
		name = getIntent().getStringExtra("Name");
		((TextView) findViewById(R.id.tvChat_title)).setText(name);

		findViewById(R.id.ivChat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvChat_list = (ListView) findViewById(R.id.lvChat_list);
		etChat_msg = (EditText) findViewById(R.id.etChat_msg);
		findViewById(R.id.btnChat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etChat_msg.getText().toString().trim();
				if (text.equals("")) {
					Toast.makeText(ChatActivity.this, "请输入消息内容！", Toast.LENGTH_SHORT).show();
					return;
				}
				EMChatManager.getInstance().sendMessage(userId, text);
				etChat_msg.setText("");
				showMessages();
			}
		});
		showMessages();
	}

	private void showMessages() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (EMMessage msg : EMChatManager.getInstance().getConversation(userId)) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("from", msg.getTo().equals(userId) ? "我" : name);
			row.put("text", msg.getText());
			rows.add(row);
		}
		lvChat_list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "from", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		lvChat_list.setSelection(rows.size() - 1);
	}
}
