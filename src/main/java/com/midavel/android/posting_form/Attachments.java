/*
 * Holds the posting form's attachment list and mirrors it, position for position, as preview views
 * inside a horizontal scroll panel. createView must be called before add, remove, clear or any
 * visibility change, since all of them touch the panel and container it inflates. add skips
 * duplicates, appends a preview, scrolls to the end and notifies the data-change listener. remove
 * and clear update both the list and the views; the panel is shown on each add and hidden once the
 * list is empty. Thumbnails load through one static Picasso that EmoticonAdapter also uses.
 */
package com.midavel.android.posting_form;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.net.HttpsTweakAwareDownloader;
import com.midavel.android.remote_file_viewer.RemoteFileViewer;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequences;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class Attachments {
	private final Context context;
	private final LayoutInflater layoutInflater;
	private HorizontalScrollView previewPanel = null;
	private ViewGroup previewContainer = null;
	/**
	 * Entry i here always matches child i of previewContainer, because add, remove and clear
	 * change both together. remove and updatePreviewMargins rely on that pairing.
	 */
	private final ArrayList<Attachment> attachmentList = new ArrayList<>();

	private OnDataChangeListener onDataChangeListener = null;
	private OnPanelVisibilityListener onPanelVisibilityListener = null;
	/**
	 * When true, visibility changes run a 300 ms slide; setAnimate(false) switches to an immediate
	 * show or hide.
	 */
	private boolean animate = true;
	/**
	 * Shared by every instance and by the rest of the posting form, and built once.
	 */
	private static Picasso picasso;

	public Attachments(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Synchronized lazy initialisation, so concurrent first callers get one instance, built from
	 * the application context rather than the caller's context.
	 */
	static synchronized Picasso sharedPicasso(Context context) {
		if (picasso == null) {
			picasso = new Picasso.Builder(context.getApplicationContext())
							.downloader(new HttpsTweakAwareDownloader())
							.build();
		}
		return picasso;
	}

	/**
	 * The panel is inflated with attachToRoot false, so the caller must add the returned view to
	 * its own hierarchy.
	 */
	public View createView(ViewGroup container) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		previewPanel = (HorizontalScrollView)inflater.inflate(R.layout.post_attachment_panel, container, false);
		previewContainer = (LinearLayout)previewPanel.findViewById(R.id.postAttachmentPreviewContainer);

		return previewPanel;
	}

	/**
	 * Read-only view over the live list, so later adds and removes show through it.
	 */
	public Collection<Attachment> getAttachmentList() {
		return Collections.unmodifiableCollection(attachmentList);
	}

	public void setOnDataChangeListener(OnDataChangeListener listener) {
		onDataChangeListener = listener;
	}

	/**
	 * A duplicate, as judged by isSameAttachment, is ignored silently: it gets no preview, no
	 * scroll and no listener call.
	 */
	public void add(final Attachment a) {
		Predicate<Attachment> predicate = new Predicate<Attachment>() {
			@Override
			public boolean matches(Attachment other) {
				return isSameAttachment(a, other);
			}
		};
		boolean found = !Sequences.sequence(attachmentList).find(predicate).isEmpty();
		if (!found) {
			attachmentList.add(a);

			addPreview(a);
			updatePreviewMargins();

			// scroll to the end on timeout
			previewPanel.postDelayed(this::scrollToEnd, 200);

			if (onDataChangeListener != null)
				onDataChangeListener.onDataChanged();
		}
	}

	/**
	 * Two attachments match only if both are local or both are remote, and they share a defined
	 * dataUri or a defined id. For example, two remote records with the same "url" but different
	 * ids count as one, while two with neither url nor id never match.
	 */
	static boolean isSameAttachment(Attachment a, Attachment other) {
		return other.isLocalFile == a.isLocalFile
						&& (
						(other.dataUri.isDefined() && other.dataUri.equals(a.dataUri))
										|| (other.id.isDefined() && other.id.equals(a.id))
		);
	}

	final void scrollToEnd() {
		previewPanel.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * The given id is compared against both id and objectId, and the first attachment that
	 * matches, in list order, is returned.
	 */
	public Option<Attachment> findAttachmentById(final String id) {
		for (Attachment a : getAttachmentList()) {
			if (a.id.filter(new Predicate<String>() {
				@Override
				public boolean matches(String other) {
					return id.equals(other);
				}
			}).isDefined() || a.objectId.filter(new Predicate<String>() {
				@Override
				public boolean matches(String other) {
					return id.equals(other);
				}
			}).isDefined()) {
				return Option.some(a);
			}
		}
		return Option.none();
	}

	/**
	 * Without a data URI this does nothing and returns false. Local files open through an external
	 * viewer intent; remote ones open through RemoteFileViewer with the URL string and the
	 * filename.
	 */
	public boolean openAttachment(Attachment a) {
		if (a.dataUri.isDefined()) {
			if (a.isLocalFile)
				startActivityForViewing(a);
			else RemoteFileViewer.tryViewRemoteFile(AppActivity.instance, a.dataUri.get().toString(), a.filename);
			return true;
		}
		return false;
	}

	private void addPreview(final Attachment attachment) {
		final Resources res = context.getResources();
		final AttachmentView aView = (AttachmentView)layoutInflater.inflate(R.layout.post_attachment_view, previewContainer, false);
		previewContainer.addView(aView);

		// ICON previews show the icon with the filename as caption, and PREVIEW shows the image
		// alone. INVISIBLE, unlike GONE, keeps the hidden layer's space in the layout.
		boolean showIcon = attachment.thumbnailType == Attachment.ThumbnailType.ICON;
		aView.iconContainer.setVisibility(showIcon ? View.VISIBLE : View.INVISIBLE);
		aView.preview.setVisibility(showIcon ? View.INVISIBLE : View.VISIBLE);

		ImageView target;
		if (showIcon) {
			target = aView.iconView;
			aView.iconTextView.setText(attachment.filename);
		} else {
			target = aView.preview;
		}

		// Thumbnails are center-cropped to a square whose side equals the attachment view height
		// dimension.
		int previewImageSize = (int)res.getDimension(R.dimen.postAttachmentViewHeight);
		sharedPicasso(context).load(attachment.thumbnailUri)
						.resize(previewImageSize, previewImageSize)
						.centerCrop()
						.noFade()
						.into(target);

		aView.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(attachment);
			}
		});

		aView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAttachment(attachment);
			}
		});

		// A long press runs the attachment's own listener if one is set and reports the event
		// consumed only then. map is used only for that side effect, and its result is discarded.
		aView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				attachment.onClickListener.map(new Callable1<View.OnClickListener, Option>() {
					@Override
					public Option call(View.OnClickListener listener) throws Exception {
						listener.onClick(v);
						return Option.none();
					}
				});
				return attachment.onClickListener.isDefined();
			}
		});

		// add appends to the list before calling addPreview, so this holds there and shows the
		// panel on every add.
		if (!attachmentList.isEmpty())
			setPanelVisibility(true);
	}

	private void startActivityForViewing(Attachment a) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String ext = FilenameUtils.getExtension(a.filename);
			String type = mime.getMimeTypeFromExtension(ext);
			intent.setDataAndType(a.dataUri.get(), type);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * indexOf uses equals, which Attachment does not override, so only this same instance is
	 * removed. The listeners are still notified when it was not found.
	 */
	private void remove(Attachment attachment) {
		int idx = attachmentList.indexOf(attachment);
		if (idx >= 0) {
			attachmentList.remove(idx);
			// The same index is valid for the view because of the list-to-child pairing.
			previewContainer.removeViewAt(idx);
		}

		updatePreviewMargins();
		if (attachmentList.isEmpty())
			setPanelVisibility(false);
		if (onDataChangeListener != null) {
			onDataChangeListener.onDataChanged();
			onDataChangeListener.onRemoved(attachment);
		}
	}

	public void clear() {
		attachmentList.clear();
		previewContainer.removeAllViews();
		setPanelVisibility(false);
		if (onDataChangeListener != null)
			onDataChangeListener.onDataChanged();
	}

	public void togglePanelVisibility() {
		// The panel is shown only when it is currently GONE and the list is non-empty. Any other
		// state hides it: a visible panel or an empty list both give false.
		boolean visible = previewPanel.getVisibility() == View.GONE && !attachmentList.isEmpty();
		setPanelVisibility(visible);
	}

	public void setOnPanelVisibilityListener(OnPanelVisibilityListener listener) {
		onPanelVisibilityListener = listener;
	}

	private void setPanelVisibility(boolean visible) {
		if (!animate) {
			previewPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else {
			AnimatorSet s = new AnimatorSet();
			s.setDuration(300);

			if (visible) {
				previewPanel.setVisibility(View.VISIBLE); // must go before running an animation
				s.playTogether(Glider.glide(Skill.ExpoEaseOut, 100, ObjectAnimator.ofFloat(
								previewPanel, "translationY", previewPanel.getHeight(), 0
				)));
			} else {
				// The hide animation slides from 0 down one panel height. The view is only set to
				// GONE in onAnimationEnd, so it stays visible while it slides.
				s.playTogether(Glider.glide(Skill.ExpoEaseOut, 100, ObjectAnimator.ofFloat(
								previewPanel, "translationY", 0, previewPanel.getHeight()
				)));

				s.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						previewPanel.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
			}
			s.start();
		}

		// The listener hears the requested state at once, before any hide animation finishes.
		if (onPanelVisibilityListener != null)
			onPanelVisibilityListener.onPanelVisibilityChanged(visible);
	}

	private void updatePreviewMargins() {
		for (int i = 0; i < attachmentList.size(); i++) {
			View view = previewContainer.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
			// The gap is 20 dp converted to pixels, for example 40 px at density 2.0. Recomputing
			// after each add or remove keeps whichever preview is now first flush with no margin.
			int leftMargin = i == 0 ? 0 : (int)(20 * context.getResources().getDisplayMetrics().density);
			params.setMargins(leftMargin, 0, 0, 0);
		}
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	public interface OnDataChangeListener {
		void onDataChanged();

		void onRemoved(Attachment attachment);
	}

	public interface OnPanelVisibilityListener {
		void onPanelVisibilityChanged(boolean visible);
	}
}
