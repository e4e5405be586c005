/*
 * Shows and shares the image at EditVCPSActivity.savedImagePath. The preview decodes that file
 * once at creation. The share button wraps the same file in a content Uri from the FileProvider
 * and opens a chooser for an ACTION_SEND intent with read permission granted. Done closes the
 * screen with RESULT_OK.
 */
package evrarix.couplephotosuit.splashexit.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.activity.BaseActivity;
import evrarix.couplephotosuit.activity.EditVCPSActivity;

// Shows the saved picture and offers to share it.
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ImageView preview = findViewById(R.id.ivPreview);
        ImageView shareButton = findViewById(R.id.ivShare);
        ImageView doneButton = findViewById(R.id.ivDone);

        // decodeFile returns null when the file cannot be decoded, which leaves the preview empty.
        preview.setImageBitmap(BitmapFactory.decodeFile(EditVCPSActivity.savedImagePath));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared as a content Uri through the app's FileProvider.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, "evrarix.couplephotosuit.fileprovider",
                        new File(EditVCPSActivity.savedImagePath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this flag the receiving app could not open the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
