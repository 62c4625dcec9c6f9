/*
 * Drives the attach dialog of an issue's details screen through Robolectric. Pictures come in as
 * answers to the activity results of the gallery picker and the camera, and the dialog's pager and
 * count show what is pending. Done uploads the pending pictures, after which the issue's
 * attachment list on the server and the activity fragment are polled. Picture files are written
 * from an existing attachment's bytes on the server, so they hold real image data. Each test opens
 * the dialog first through openAttachDialog, because the result helpers answer the details screen
 * it opens.
 */
package com.elmevik.flyzuki.issue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.fragments.AddAttachmentsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.IssueActivityFragment;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.IssueActivityDTO;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: pictures from the gallery and the camera, previewed, one dropped, the rest sent. */
public class AttachPicturesTest extends IssueJobTestBase {

    /** Writes the PNG of the seeded PROJ-1 screenshot. */
    private void writePicture(File file) throws Exception {
        // Parent folders are made first, because the target may be in a folder that does not exist
        // yet.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream before the file is picked, even if the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(server.attachmentContent("10200"));
        }
    }

    /** Opens the attach dialog of PROJ-1's details and gives its view. */
    private View openAttachDialog() throws Exception {
        openDetails("PROJ-1");
        chooseOption(R.id.action_attach);
        return fragment(AddAttachmentsDialogFragment.class).getView();
    }

    /** Taps the dialog's gallery button and answers the picker with that picture. */
    private void pickFromGallery(View dialog, Uri picture) {
        dialog.findViewById(R.id.action_add_from_gallery).performClick();
        ShadowActivity screen = shadowOf(details);
        // Robolectric does not run the picker, so receiveResult answers the started Intent with
        // RESULT_OK and the picture as its data, as a picker would.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private boolean activityShowsAttachment(String filename) {
        ListAdapter adapter = fragment(IssueActivityFragment.class).getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each activity entry's source is checked, and only attachment entries are compared by
            // filename.
            Object source = ((IssueActivityDTO) adapter.getItem(i)).getSource();
            if (source instanceof AttachmentDTO && filename.equals(((AttachmentDTO) source).getFilename())) return true;
        }
        return false;
    }

    @Test
    public void galleryAndCameraPicturesArePreviewedOneDroppedAndTheOtherSent() throws Exception {
        View dialog = openAttachDialog();
        ShadowActivity screen = shadowOf(details);

        // The gallery picture is written in the screen's cache folder and handed over as a file
        // Uri.
        File gallery = new File(details.getCacheDir(), "gallery.png");
        writePicture(gallery);
        pickFromGallery(dialog, Uri.fromFile(gallery));

        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera app; without one the camera button gets disabled, as the next test shows.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The public Pictures folder is made before the camera tap, so a capture target under it
        // can be created.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        dialog.findViewById(R.id.action_add_from_camera).performClick();
        Intent capture = screen.getNextStartedActivityForResult().intent;
        // The photo's path comes from the EXTRA_OUTPUT Uri that the dialog put in the capture
        // Intent, and the picture is written there as a camera app would.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePicture(photo);
        // The camera app answers with an Intent that has no data, the picture being at EXTRA_OUTPUT.
        screen.receiveResult(capture, Activity.RESULT_OK, new Intent());
        // The condition is already true, so the call returns at once; it is used here to let
        // queued UI work run before the count is read.
        waitUntil(() -> true);
        assertEquals("2", ((TextView) dialog.findViewById(R.id.attachments_count)).getText().toString());

        ViewPager pager = (ViewPager) dialog.findViewById(R.id.attachments_wrapper);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page tagged 0 is deleted, which leaves the camera photo, as the later check on
            // the sent filename shows. Integer.valueOf(0).equals also copes with a page that has a
            // null tag.
            if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag())) {
                pager.getChildAt(i).findViewById(R.id.action_delete).performClick();
                break;
            }
        }
        waitUntil(() -> true);
        assertEquals("1", ((TextView) dialog.findViewById(R.id.attachments_count)).getText().toString());
        dialog.findViewById(R.id.action_done).performClick();

        // PROJ-1 already has one attachment, so a size of 2 means the upload landed, and the new
        // one is at index 1.
        waitUntil(() -> server.issue("PROJ-1").path("fields").path("attachment").size() == 2);
        JsonNode sent = server.issue("PROJ-1").path("fields").path("attachment").get(1);
        assertEquals(photo.getName(), sent.path("filename").asText());
        // The activity list is polled on its own, since it fills in after the upload.
        waitUntil(() -> activityShowsAttachment(photo.getName()));
    }

    @Test
    public void withNoCameraAppOnlyTheCameraButtonIsDisabledAndTheGalleryStillAdds() throws Exception {
        View dialog = openAttachDialog();
        // No camera app is registered in this test, so the tap finds none.
        dialog.findViewById(R.id.action_add_from_camera).performClick();
        assertFalse(dialog.findViewById(R.id.action_add_from_camera).isEnabled());
        assertTrue(dialog.findViewById(R.id.action_add_from_gallery).isEnabled());
        // The actions loader must be gone, so the dialog is not left in a loading state after the
        // failed camera start.
        assertEquals(View.GONE, dialog.findViewById(R.id.actions_loader).getVisibility());

        File gallery = new File(details.getCacheDir(), "gallery.png");
        writePicture(gallery);
        pickFromGallery(dialog, Uri.fromFile(gallery));
        waitUntil(() -> true);
        assertEquals("1", ((TextView) dialog.findViewById(R.id.attachments_count)).getText().toString());
        // Done shows once a picture is pending.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.action_done).getVisibility());
        dialog.findViewById(R.id.action_done).performClick();
        waitUntil(() -> server.issue("PROJ-1").path("fields").path("attachment").size() == 2);
    }

    /** A picked picture whose file is gone is counted on a page without a picture. */
    @Test
    public void pickedPictureWhoseFileIsGoneIsCountedWithoutAPicture() throws Exception {
        View dialog = openAttachDialog();
        // gone.png is never written, so the Uri points at a missing file.
        pickFromGallery(dialog, Uri.fromFile(new File(details.getCacheDir(), "gone.png")));
        waitUntil(() -> true);
        // The missing file still counts as one pending attachment.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.attachments_count)).getText().toString());
    }

    /** A gallery document with no file path shows the read error and adds nothing. */
    @Test
    public void galleryDocumentWithoutAFilePathShowsTheReadError() throws Exception {
        View dialog = openAttachDialog();

        // This content Uri has no file behind it; the cursor below is what queries on it return.
        Uri document = Uri.parse("content://com.example.documents/document/7");
        RoboCursor noPath = new RoboCursor();
        // The cursor has only the display-name column, so no file path can be read from it.
        noPath.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        noPath.setResults(new Object[][] {{"7.png"}});
        shadowOf(details.getContentResolver()).setCursor(document, noPath);
        pickFromGallery(dialog, document);
        // The toast's message view must carry the cannot_read_file_exception text.
        assertEquals(details.getString(R.string.cannot_read_file_exception),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertTrue(dialog.findViewById(R.id.action_add_from_gallery).isEnabled());
        // The pager's adapter is empty, so nothing was added.
        assertEquals(0, ((ViewPager) dialog.findViewById(R.id.attachments_wrapper)).getAdapter().getCount());
    }
}
