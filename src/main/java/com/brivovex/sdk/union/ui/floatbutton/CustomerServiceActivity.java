/*
 * Shows a customer service screen that lists contact channels. Each row has an icon, a label, a
 * contact value and an action button. onCreate looks up the views, fills a list of maps from
 * parallel arrays and hands that list to an inner BaseAdapter, then wires the back button. Each
 * row's button starts an implicit intent chosen by the row's position: a chat deep link, the phone
 * dialer or an email composer. A toast is shown when the launch fails.
 */
package com.brivovex.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.res.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceActivity extends Activity
{
	
	private ListView listView;
	private Button btn_back;
	private TextView tv_version;
	
	private Activity mActivity;

	private int[] image_item;
	// 存放元素Item的储存结构
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Parallel to btn_item, number_item and image_item: index i of each array describes row i.
	 * getView's hint text and the button switch depend on this row order.
	 */
	private String[] name_item = {"客服QQ", "客服热线", "客服邮箱"};
	private String[] btn_item = {"QQ交谈", "拨打电话", "发送邮件"};
	private String[] number_item = {"123456789", "0000-00000000", "123456789@mail.example"};

	private CSItemAdapter adapter;
	
	private String version = "SDK 版本：";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getLayout(this, "yw_activity_customer_service"));
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		
		mActivity = this;
		// initView must run first, because initData attaches the adapter to listView and
		// initOnClick sets listeners on views that initView looks up.
		initView();
		initData();
		initOnClick();
	}

	public void initView() 
	{
		listView = findViewById(UIManager.getID(mActivity, "yw_float_btn_cs_listview"));
		btn_back = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_back"));
		tv_version = findViewById(UIManager.getID(mActivity, "yw_float_btn_tv_version"));
		tv_version.setText(version + SDKManager.getInstance().getSdkVersion());
	}

	public void initData() 
	{
		// Built here rather than in a field initializer because mActivity, which UIManager needs
		// to resolve the ids, is only set in onCreate.
		image_item = new int[]{
			UIManager.getDrawable(mActivity, "yw_float_btn_cs_qq"),
			UIManager.getDrawable(mActivity, "yw_float_btn_cs_phone"),
			UIManager.getDrawable(mActivity, "yw_float_btn_cs_e_mail")};
		
		Map<String, Object> item = null;

		// The loop bound is name_item.length, so each of the other three arrays needs at least as
		// many entries or indexing throws ArrayIndexOutOfBoundsException. The drawable id is
		// stored boxed under "image".
		for (int i = 0; i < name_item.length; i++) 
		{
			item = new HashMap<String, Object>();
			item.put("name", name_item[i]);
			item.put("number", number_item[i]);
			item.put("image", image_item[i]);
			item.put("btn",btn_item[i]);
			list.add(item);
		}

		adapter = new CSItemAdapter(this, list);
		listView.setFocusable(false);
		listView.setAdapter(adapter);
	}

	public void initOnClick() 
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
			}
		});
		
		btn_back.setOnClickListener(new NoDoubleClickListener() 
		{
			@Override
			public void onNoDoubleClick(View v) 
			{
				finish();
			}
		});
	}

	// listview的适配器
	public class CSItemAdapter extends BaseAdapter 
	{
		private List<Map<String, Object>> list;
		private Activity mActivity;

		public CSItemAdapter(Activity mActivity, List<Map<String, Object>> list) 
		{
			this.mActivity = mActivity;
			this.list = list;
		}

		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position itself rather than the row map, so code that needs row data
			// must read list directly.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			// A row view is inflated only when the ListView has none to recycle. The holder caches
			// the five child lookups in the view's tag, so a recycled row skips findViewById.
			if (convertView == null) 
			{
				convertView = LayoutInflater.from(mActivity).inflate(UIManager.getLayout(mActivity, "yw_lv_customer_service_item"), parent, false);
				holder = new ViewHolder();
				holder.name = convertView.findViewById(UIManager.getID(mActivity, "yw_float_btn_cs_item_name"));
				holder.number = convertView.findViewById(UIManager.getID(mActivity, "yw_float_btn_cs_item_number"));
				holder.time = convertView.findViewById(UIManager.getID(mActivity, "yw_float_btn_cs_item_time"));
				holder.icon = convertView.findViewById(UIManager.getID(mActivity, "yw_float_btn_cs_item_icon"));
				holder.btn = convertView.findViewById(UIManager.getID(mActivity, "yw_float_btn_cs_item_btn"));
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(list.get(position).get("name").toString());
			holder.number.setText(list.get(position).get("number").toString());
			holder.btn.setText(list.get(position).get("btn").toString());
			// The boxed id is turned back into an int through its decimal string, which gives the
			// same value that was stored.
			holder.icon.setImageResource(Integer.valueOf(list.get(position).get("image").toString()));

			// Every branch sets visibility explicitly, because a recycled row may still carry the
			// hint and VISIBLE state of the row it showed before.
			if(position == 0)
			{
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText("(优先推荐:请谨记QQ,提防受骗)");
				holder.time.setTextColor(Color.RED);
			}
			else if(position == 1)
			{
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText("(10:00 - 21:00 周一～周五)");
				holder.time.setTextColor(Color.GRAY);
			}
			else
			{
				holder.time.setVisibility(View.GONE);
			}
			
			// A new listener is attached on every bind and replaces the one from the row's earlier
			// position. It captures the final position, so the switch acts for the row shown now.
			// It reads number_item directly, not the adapter's list.
			holder.btn.setOnClickListener(new NoDoubleClickListener() 
			{
				@Override
				public void onNoDoubleClick(View v) 
				{
					switch (position) 
					{
						case 0:
							try 
							{
								// If no installed app handles this URI scheme, startActivity
								// throws ActivityNotFoundException and a toast is shown instead.
								String qq = "mqqwpa://im/chat?chat_type=wpa&uin=" + number_item[position];
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qq)));
							} 
							catch (ActivityNotFoundException e) 
							{
								Toast.makeText(CustomerServiceActivity.this, "未安装QQ，请检查", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							break;
						
						case 1:
							try 
							{
								// 打开拨号界面
								Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number_item[position]));
								// ACTION_DIAL only prefills the number in the dialer and the user
								// still places the call. NEW_TASK starts the dialer in its own
								// task.
								phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(phoneIntent);
							} 
							catch (Exception e) 
							{
								Toast.makeText(CustomerServiceActivity.this, "拨号异常，请手动拨号", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							break;
						
						case 2:
							try 
							{
								// ACTION_SENDTO with a mailto: URI limits the handlers to email
								// apps. The extras prefill the subject and the body.
								Intent intent = new Intent(Intent.ACTION_SENDTO);
								intent.setData(Uri.parse("mailto:" + number_item[position]));
								intent.putExtra(Intent.EXTRA_SUBJECT, "游戏 - 问题反馈");
								intent.putExtra(Intent.EXTRA_TEXT, "请具体描述游戏 和 要反馈的相关问题");
								startActivity(intent);
							}
							catch (Exception e) 
							{
								Toast.makeText(CustomerServiceActivity.this, "打开邮件异常，请手动发送邮件", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							break;
					}
				}

			});

			return convertView;
		}

		private class ViewHolder 
		{
			public TextView name;
			public TextView number;
			public TextView time;
			public ImageView icon;
			public Button btn;
		}
	}
}
