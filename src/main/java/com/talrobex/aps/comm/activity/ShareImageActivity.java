package com.talrobex.aps.comm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrobex.aps.R;
import com.talrobex.aps.utils.BitmapUtils;

import java.io.File;

import roboguice.inject.InjectView;

public class ShareImageActivity extends BaseActivity
{
    public static final String IMAGE_PATH_EXTRA = "ShareImageActivity.IMAGE_PATH_EXTRA";
    
    @InjectView(R.id.image)
    private ImageView mImageView;
    @InjectView(R.id.share)
    private Button mShare;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mTextTitle.setText(R.string.comm_preview);
        setContentView(R.layout.comm_share_image);
        
        // The path extra is required, because the File constructor throws a NullPointerException
        // on a null path.
        final File file = new File(getIntent().getStringExtra(IMAGE_PATH_EXTRA));
        
        // The bitmap is loaded once, when the page is created; the file is not read again before
        // sharing.
        mImageView.setImageBitmap(BitmapUtils.loadBitmap(file));
        
        mShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doShare(file);
            }
        });
    }

    private void doShare(File file)
    {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType("image/*"); 
        startActivity(Intent.createChooser(intent, getString(R.string.comm_btn_share)));
    }
}
