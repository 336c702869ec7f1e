/*
 * Screen that lists the SDK's current downloads in a RecyclerView, under a toolbar titled "Reward
 * Manager" that has an up button. The list is rebuilt from the download manager's state on every
 * resume.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.sdk.R;

import adsdk.internal.core.download.DownloadUtils;
import adsdk.internal.core.net.download.DownloadManager;
import app.ads.list.DownloadAdapter;
import adsdk.internal.core.ui.base.BaseActivity;

public class DownloadManagerActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public DownloadAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flat_activity_download);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Reward Manager");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here, because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new DownloadAdapter(this);
        recyclerView = findViewById(R.id.rv_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, so downloads that changed while another screen was on top appear
        // here. With no downloads left the screen closes itself, which also happens the first time
        // it is shown.
        adapter.items = DownloadUtils.toAdList(DownloadManager.Holder.INSTANCE.getDownloads());
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
