/*
 * Presents a frameless dialog in which the user collects image attachments for an issue from the
 * gallery or the camera, then either hands them to a listener or uploads them. Picker and camera
 * results come back through onActivityResult. It turns each result into an AttachmentDTO, appends
 * it to the shared mAttachments list and refreshes the pager adapter built over that same list.
 * Pressing done runs an AsyncLoaderTask: onExecute uploads the list in the background and
 * onPostExecute merges the returned attachments into the issue, while a new issue gets the local
 * list handed straight to the listener. The list, the issue and the camera file path are saved as
 * strings and restored in onViewCreated before the views are wired up.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.adapters.AttachmentsPagerAdapter;
import com.elmevik.flyzuki.adapters.AttachmentsPagerAdapter.AttachmentsPagerAdapterStateListener;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader.GenericLoaderResponse;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.ErrorHandler;
import com.elmevik.flyzuki.utils.JsonableImpl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own loader task and as the pager adapter's state listener, so the adapter reports
 * emptiness and changes back to this dialog.
 */
public class AddAttachmentsDialogFragment extends ZukiBaseDialogFragment
	implements LoaderTask<List<AttachmentDTO>>, AttachmentsPagerAdapterStateListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult accepts only these two
	 * values (4 for camera, 3 for gallery) and differs between them only in where the file path
	 * comes from.
	 */
	private static final int REQUEST_IMAGE_CAPTURE  = 4;
	private static final int SELECT_PICTURE = 3;

	private View mFromCameraButton;
	private View mFromGalleryButton;
	private OnAttachmentsAddedListener mListener;
	private ViewPager mViewPager;
	private AttachmentsPagerAdapter mAdapter;
	/**
	 * Shared by reference with the adapter and, when newInstance receives a list, with the caller,
	 * so attachments added here also appear in that caller's list; starting empty lets the isEmpty
	 * checks run before anything is added.
	 */
	private List<AttachmentDTO> mAttachments = new ArrayList<AttachmentDTO>();
	private IssueDTO mIssue;
	private ProgressBar mActionsLoader;
	private View mDoneButton;
	/**
	 * Absolute path of the file handed to the camera; it is saved with the instance state because
	 * onActivityResult uses it whenever the returned Intent has no Uri.
	 */
	private String mCurrentCameraPhotoPath;
	private View mActionsContainer;
	private TextView mAttachmentsCount;

	public AddAttachmentsDialogFragment() {
		super();
	}
	
	/**
	 * The issue and listener are stored in fields, not in the argument Bundle, so after recreation
	 * they come back only through the saved state (issue) or onAttach (an activity listener); a
	 * null list keeps the empty default.
	 */
	public static AddAttachmentsDialogFragment newInstance(IssueDTO issue, OnAttachmentsAddedListener listener, List<AttachmentDTO> attachments) {
		AddAttachmentsDialogFragment f = new AddAttachmentsDialogFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		f.mIssue = issue;
		f.mListener = listener;
		
		if (attachments != null) {
			f.mAttachments = attachments;
		}
		
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Falls back to the host activity as listener when newInstance gave none.
		getListener();
	}
	
	public void setIssue(IssueDTO issue) {
		this.mIssue = issue;
	}

	/**
	 * Replaces the list reference; a new adapter is built only if one already exists, that is
	 * after onViewCreated, so the pager wraps the new list.
	 */
	public void setAttachments(List<AttachmentDTO> attachments) {
		mAttachments = attachments;
		
		if (mAdapter != null) {
			mAdapter = new AttachmentsPagerAdapter(getActivity(), mViewPager, mAttachments, this);
		}
	}

	/**
	 * Resolves the listener lazily: an explicitly set one wins, otherwise the activity is used if
	 * it implements the interface; it returns null when neither applies, so every caller checks
	 * for null.
	 */
	private OnAttachmentsAddedListener getListener() {
		if (mListener == null && getActivity() instanceof OnAttachmentsAddedListener) {
			mListener = (OnAttachmentsAddedListener) getActivity();
		}
		return mListener;
	}
	
	public void setListener(OnAttachmentsAddedListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME drops the standard dialog frame so the layout draws its own chrome over
		// the light AppCompat theme.
		setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_issue_add_attachments_dialog, container, false);
		// A ColorDrawable of 0 is fully transparent, so the window shows nothing outside the
		// layout's own views.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return v;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Restores run before the adapter is created below, so the adapter wraps the restored
		// list; each restore fills only a field that is still empty or null, so values given
		// through newInstance take precedence.
		checkAttachmentsFromInstanceState(savedInstanceState);
		checkIssueFromInstanceState(savedInstanceState);
		checkCameraPhotoPathFromInstanceState(savedInstanceState);
		
		mActionsLoader = (ProgressBar) view.findViewById(R.id.actions_loader);
		mViewPager = (ViewPager) view.findViewById(R.id.attachments_wrapper);
		mAdapter = new AttachmentsPagerAdapter(getActivity(), mViewPager, mAttachments, this);
		mActionsContainer = view.findViewById(R.id.actions_container);
		mAttachmentsCount = (TextView) view.findViewById(R.id.attachments_count);
			
		// A touch that reaches the root view, one that no child consumed, dismisses the dialog;
		// isResumed keeps dismiss out of lifecycle transitions, and returning true consumes the
		// event.
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isResumed()) dismiss();
				return true;
			}
		});
		
		mFromGalleryButton = view.findViewById(R.id.action_add_from_gallery);
		mFromGalleryButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onAddFromGalleryClick(view);
			}
		});
		
		mFromCameraButton = view.findViewById(R.id.action_add_from_camera);
		mFromCameraButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onAddFromCameraClick(view);
			}
		});
		
		view.findViewById(R.id.action_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		mDoneButton = view.findViewById(R.id.action_done);
		mDoneButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onDoneClick(view);
			}
		});
		
		// Shows the done and count actions only when there is something to submit;
		// onActivityResult shows them after an add, and onAdapterEmpty hides them again.
		if (!mAttachments.isEmpty()) {
			mActionsContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Locks both add buttons and swaps done and the count for the progress bar while a pick or
	 * upload is pending; hidePreloader is its exact inverse.
	 */
	private void showPreloader() {
		mFromCameraButton.setEnabled(false);
		mFromGalleryButton.setEnabled(false);
		mDoneButton.setVisibility(View.GONE);
		mActionsLoader.setVisibility(View.VISIBLE);
		mAttachmentsCount.setVisibility(View.GONE);
	}
	
	private void hidePreloader() {
		mFromCameraButton.setEnabled(true);
		mFromGalleryButton.setEnabled(true);
		mDoneButton.setVisibility(View.VISIBLE);
		mActionsLoader.setVisibility(View.GONE);
		mAttachmentsCount.setVisibility(View.VISIBLE);
	}
	
	private void onAddFromGalleryClick(View view) {
		showPreloader();
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), SELECT_PICTURE);
	}
	
	/**
	 * Existing issues get their attachments uploaded by the async task, whose onPostExecute
	 * notifies the listener; a new issue has no server record yet, so the list goes to the
	 * listener as-is and the dialog closes at once.
	 */
	private void onDoneClick(View view) {
		showPreloader();
		if (!mIssue.isNewRecord()) {
			new AsyncLoaderTask<List<AttachmentDTO>>().execute(this);
		} else {
			if (getListener() != null) {
				getListener().onAttachmentsAdded(mIssue, mAttachments);
			}
			dismiss();
		}
	}
	
	/**
	 * The photo target file is created before launching the camera so its path can be recovered in
	 * onActivityResult; if no camera app resolves the intent, or the file can't be created, the
	 * preloader is undone; with no camera app the camera button is disabled, and a file that can't
	 * be created shows an error.
	 */
	private void onAddFromCameraClick(View view) {
		showPreloader();
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        try {
	        	photoFile = createImageFile();
	        } catch (IOException ex) {
	        	ErrorHandler.handleException(ex, getActivity(), getString(R.string.cannot_create_file_exception));
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
	            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
	        } else {
	        	hidePreloader();
	        }
	    } else {
	    	hidePreloader();
	    	view.setEnabled(false);
	    }
	}
	
	/**
	 * Runs after the upload. On success, the attachments returned by the service, not the local
	 * list, are appended to the issue and passed to the listener, and the last-attachment date is
	 * cleared.
	 */
	@Override
	public void onPostExecute(
			GenericLoaderResponse<List<AttachmentDTO>> result,
			Map<String, Object> params) {
		if (isResumed()) {
			dismiss();
			hidePreloader();
		}
		
		if (result.success()) {
			List<AttachmentDTO> attachments = result.getData();
			mIssue.getAttachments().addAll(attachments);
			mIssue.setLastAttachmentDate(null);
			mIssue.getLastActivityDate();
			
			if (getListener() != null) {
				getListener().onAttachmentsAdded(mIssue, result.getData());
			}
		}
	}

	@Override
	public List<AttachmentDTO> onExecute(Map<String, Object> params)
			throws Exception {
		// Runs off the main thread and uploads the whole current list for mIssue in one call.
		return JiraFactory.getJiraServices().manageIssue().createAttachments(mIssue, mAttachments);
	}

	@Override
	public boolean awaitingTaskResult(Map<String, Object> params) {
		// Lets the task deliver its result only while the host activity exists and is not
		// finishing.
		return getActivity() != null && !getActivity().isFinishing();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imagePath;
		
		// Other request codes and any result other than RESULT_OK skip straight to hidePreloader
		// and the superclass.
		if (resultCode == Activity.RESULT_OK && (requestCode == SELECT_PICTURE || requestCode == REQUEST_IMAGE_CAPTURE)) {
			AttachmentDTO attachment = new AttachmentDTO();
			
			// A gallery pick returns an Intent whose Uri getPath resolves to a file path; when the
			// Intent or its Uri is null (camera), the path saved by createImageFile is used.
			if (data != null && data.getData() != null) {
				imagePath = getPath(data.getData());
			} else {
				imagePath = mCurrentCameraPhotoPath;
			}
			
			attachment.setFilename(imagePath);
			
			// If a returned Uri cannot be resolved to a path, the user sees an error and no
			// attachment is added.
			if (imagePath != null) {
				attachment.setFile(new File(imagePath));
			} else if (data.getData() != null) {
				String exceptionMessage = getString(R.string.cannot_read_file_exception);
				ErrorHandler.handleException(new Exception(exceptionMessage), getActivity(), exceptionMessage);
				hidePreloader();
				return;
			}
			
			attachment.setCreated(new Date());
			attachment.setAuthor(ZukiApp.getApplication().getCacheManager().getLoggedInUser());
			// The preview image is prepared before the attachment joins the adapter's list; the
			// pager then jumps to the new last page, so with three attachments it shows page 2 and
			// the count reads 3.
			AttachmentsPagerAdapter.setImageToAttachment(attachment);
			mAttachments.add(attachment);
			mAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(mAttachments.size() - 1, true);
			mActionsContainer.setVisibility(View.VISIBLE);
			mAttachmentsCount.setText(String.valueOf(mAttachments.size()));
		} 
		
		hidePreloader();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves a Uri by querying the content resolver for the MediaStore DATA column of the first
	 * row; when the query gives no cursor, the Uri's own path is used, and a null Uri, or a cursor
	 * without that column or any row, yields null.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		String result = null;
		
		if (uri != null) {
	        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
	        if(cursor!=null) {
	            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	            if (columnIndex >= 0 && cursor.moveToFirst()) {
	            	result = cursor.getString(columnIndex);
	            }
	            cursor.close();
	        } else {
	        	result = uri.getPath();
	        }
		}
        
        return result;
    }
	
	/**
	 * Creates an empty .jpg in the public Pictures directory, named JPEG_ plus a yyyyMMdd_HHmmss
	 * timestamp and an underscore, with createTempFile adding a unique part; it records the
	 * absolute path for the camera result.
	 */
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(imageFileName, ".jpg", storageDir);
	    mCurrentCameraPhotoPath = image.getAbsolutePath();
	    return image;
	}
	
	/**************** Save & Restore state *******************/
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys are the runtime class name plus a suffix, for example the fully qualified class
		// name followed by ":attachments"; the check methods below read the same keys back.
		outState.putString(getClass().getName() + ":attachments", JsonableImpl.allToJSON(mAttachments));
		outState.putString(getClass().getName() + ":issue", mIssue.toJSON());
		outState.putString(getClass().getName() + ":currentCameraPhotoPath", mCurrentCameraPhotoPath);
		super.onSaveInstanceState(outState);
	}
	
	private void checkAttachmentsFromInstanceState(Bundle savedInstanceState) {
		// Restores only into an empty list, so attachments supplied through newInstance are not
		// doubled by the saved copy.
		if (mAttachments.isEmpty() && savedInstanceState != null && savedInstanceState.containsKey(getClass().getName() + ":attachments")) {
			mAttachments.addAll(JsonableImpl.loadAllFromJSON(savedInstanceState.getString(getClass().getName() + ":attachments"), new TypeReference<List<AttachmentDTO>>(){}));
		}
	}
	
	private void checkCameraPhotoPathFromInstanceState(Bundle savedInstanceState) {
		if (mCurrentCameraPhotoPath == null && savedInstanceState != null && savedInstanceState.containsKey(getClass().getName() + ":currentCameraPhotoPath")) {
			mCurrentCameraPhotoPath = savedInstanceState.getString(getClass().getName() + ":currentCameraPhotoPath");
		}
	}
	
	private void checkIssueFromInstanceState(Bundle savedInstanceState) {
		// Builds a fresh IssueDTO from the saved JSON only when no issue was set, as after the
		// system recreates the fragment.
		if (mIssue == null && savedInstanceState != null && savedInstanceState.containsKey(getClass().getName() + ":issue")) {
			mIssue = new IssueDTO();
			mIssue.loadFromJSON(savedInstanceState.getString(getClass().getName() + ":issue"));
		}
	}

	/**
	 * Receives the issue plus either the local attachments (new issue) or the ones returned by the
	 * upload (existing issue).
	 */
	public static interface OnAttachmentsAddedListener {
		public void onAttachmentsAdded(IssueDTO issue, List<AttachmentDTO> attachments);
	}

	/**
	 * Called by the adapter when its list becomes empty; it hides the done button and the count.
	 */
	@Override
	public void onAdapterEmpty() {
		mActionsContainer.setVisibility(View.GONE);
	}

	@Override
	public void onAdapterChanged() {
		// Keeps the count in step with the shared list whenever the adapter reports a change.
		mAttachmentsCount.setText(String.valueOf(mAttachments.size()));
	}
}
