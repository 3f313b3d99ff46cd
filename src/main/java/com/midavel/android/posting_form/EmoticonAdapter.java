/*
 * Adapter that lists emoticons in an adapter view. Each cell shows a ready bitmap, or else shows
 * the emoticon's text while an image loads from its URL. Clicks forward the tapped emoticon to one
 * optional listener.
 */
package com.midavel.android.posting_form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midavel.android.R;
import com.midavel.tools.functional.Fn;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class EmoticonAdapter extends BaseAdapter {
	private final Picasso picasso;
	private final LayoutInflater layoutInflater;
	private final ArrayList<Emoticon> emoticons = new ArrayList<>();
	private Fn.VoidUnary<Emoticon> onEmoticonClickListener = null;

	public EmoticonAdapter(Context context) {
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// All adapters share the attachments' Picasso instance.
		picasso = Attachments.sharedPicasso(context);
	}

	public void add(Emoticon emoticon) {
		emoticons.add(emoticon);
		notifyDataSetChanged();
	}

	public void setOnEmoticonClickListener(Fn.VoidUnary<Emoticon> listener) {
		onEmoticonClickListener = listener;
	}

	@Override
	public int getCount() {
		return emoticons.size();
	}

	@Override
	public Emoticon getItem(int position) {
		return emoticons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; add only appends, so existing items keep their ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmoticonView ev;
		if (convertView == null)
			ev = (EmoticonView)layoutInflater.inflate(R.layout.post_emoticon, parent, false);
		else ev = (EmoticonView)convertView;

		Emoticon e = emoticons.get(position);

		// A recycled view may still have a pending Picasso load from its previous emoticon.
		// Cancelling it stops that image from overwriting the bitmap set here.
		if (e.image != null) {
			picasso.cancelRequest(ev.imageView);
			ev.imageView.setImageBitmap(e.image);
			ev.textView.setText("");
		} else {
			// The text acts as a placeholder and is cleared only when the load succeeds, so after
			// a failed load the text stays visible.
			ev.textView.setText(e.text);
			final EmoticonView view = ev;
			picasso.load(e.imageUrl).into(ev.imageView, new Callback.EmptyCallback() {
				@Override
				public void onSuccess() {
					view.textView.setText("");
				}
			});
		}

		// A new listener is attached on every bind, so recycled views report the emoticon they
		// currently show.
		ev.setOnClickListener(view -> onEmoticonClick(e, view));

		return ev;
	}

	final void onEmoticonClick(Emoticon e, View v) {
		if (onEmoticonClickListener != null)
			onEmoticonClickListener.apply(e);
	}
}
