/*
 * Shows the files of one folder in a three-column grid and routes each tile's taps back to the
 * fragment. The TYPE argument picks the folder: 0 for the hidden .Statuses media folder, anything
 * else for StatusKeeper. Creating the view and each refresh ask for storage permission, and only
 * the grant callback lists, sorts and installs a new StatusAdapter. Save, open and remove each go
 * through the host activity's onAction when it is an ActionCallback, and the real work runs in the
 * AdClosedListener handed to it.
 */
package com.telvonor.whatsapp.status;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sybefen.ads.AdManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.whatsapp.statuses.R;

/**
 * Serves both as the Refreshable the activity calls and as the FileActionListener given to the
 * adapter, so view holders reach back into it.
 */
public class StatusFragment extends Fragment implements MainActivity.Refreshable, FileActionListener {

    /**
     * Built in onCreateView with request code 100; onRequestPermissionsResult forwards results to
     * it.
     */
    private com.master.permissionhelper.PermissionHelper permissions;
    private RecyclerView recyclerView;
    /**
     * Replaced on each successful load; onResume and removals act on whichever instance is
     * current.
     */
    private StatusAdapter adapter;
    /**
     * One Animation shared by all tiles; each open tap replaces its listener before starting it on
     * the tapped card.
     */
    private Animation bounceAnimation;

    /**
     * Supplies the points values passed to onAction, one key for saving and another for opening
     * and removing.
     */
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    /**
     * The type lives in the arguments bundle, so every later call reads it back through
     * getArguments rather than a field.
     */
    public static Fragment newInstance(int type) {
        StatusFragment fragment = new StatusFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadStatuses() {
        Log.d("StatusFragment", "Load Status");
        String path;
        int type = getArguments().getInt("TYPE", 0);
        // Type 0 lists WhatsApp's statuses, any other type the saved ones
        if (type == 0) {
            path = Environment.getExternalStorageDirectory()
                    + File.separator + "WhatsApp"
                    + File.separator + "Media"
                    + File.separator + ".Statuses"
                    + File.separator;
        } else {
            path = Environment.getExternalStorageDirectory()
                    + File.separator + "StatusKeeper";
        }
        // listFiles gives null when the folder is missing or unreadable, leaving the previous
        // adapter in place; an empty folder gives an empty array and an empty grid.
        File[] files = new File(path).listFiles();
        if (files != null) {
            // Sorted in place before wrapping, so adapter positions follow ModifiedDateComparator
            // order.
            Arrays.sort(files, new ModifiedDateComparator());

            // The fragment becomes the listener, and the positions in this list are what
            // onRemoveClick and the viewer intent later carry.
            adapter = new StatusAdapter(files, this, getArguments().getInt("TYPE", 0));
            recyclerView.setAdapter(adapter);
        }
    }

    private void requestStoragePermission() {

        // A fresh callback per call; the grant branch rereads the folder from disk each time.
        permissions.request(new com.master.permissionhelper.PermissionHelper.PermissionCallback() {

            @Override
            public void onPermissionGranted() {
                Log.d("StatusFragment", "onPermissionGranted() called");
                loadStatuses();
            }

            @Override
            public void onPermissionDenied() {
                Log.d("StatusFragment", "onPermissionDenied() called");
                Toast.makeText(getActivity(), R.string.read_external_permission_required, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDeniedBySystem() {
                // Nothing is shown, and the grid keeps whatever it held.
                Log.d("StatusFragment", "onPermissionDeniedBySystem() called");
            }
        });
    }

    /**
     * Reloads by requesting permission again, which calls loadStatuses only on grant.
     */
    @Override
    public void refresh() {
        Log.d("Status fragment", "fragment became visible (" + getArguments().getInt("TYPE") + ")");
        requestStoragePermission();
    }

    @Override
    public void onRemoveClick(final File file, final int position) {
        Log.d("StatusFragment", "onRemoveClick " + position);
        // Nothing happens unless the host is an ActionCallback; deletion and row removal wait for
        // onAdClosed and use the position captured at tap time.
        if (getActivity() instanceof ActionCallback) {
            ((ActionCallback) getActivity()).onAction(
                    remoteConfig.getDouble("ads_secondary_action_points"),
                    true,
                    new AdManager.AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            adapter.removeItem(file, position);
                        }
                    }
            );
        }
    }

    @Override
    public void onOpenStatus(final File file, final int position, StatusAdapter.StatusViewHolder holder) {
        // The listener is set before startAnimation so the open step runs when this card's bounce
        // ends.
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() instanceof ActionCallback) {
                    ((ActionCallback) getActivity()).onAction(
                            remoteConfig.getDouble("ads_secondary_action_points"),
                            true,
                            new AdManager.AdClosedListener() {
                                @Override
                                public void onAdClosed() {
                                    Intent intent = new Intent(getActivity(), StatusViewerActivity.class);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    // The viewer gets the tapped position and the parent folder;
                                    // for example, the third tile of .Statuses sends key_position
                                    // 2 with that folder's path.
                                    intent.putExtra("key_position", position);
                                    intent.putExtra("key_files_path", file.getParent());
                                    try {
                                        getActivity().startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getActivity(), "No application found to open this file.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.card.startAnimation(bounceAnimation);
    }

    @Override
    public void onSaveClick(final File file, final StatusAdapter.StatusViewHolder holder) {
        Log.d("StatusFragment", "Saving file " + file.getName());
        if (getActivity() instanceof ActionCallback) {
            ((ActionCallback) getActivity()).onAction(
                    remoteConfig.getDouble("ads_primary_action_points"),
                    true,
                    new AdManager.AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            try {
                                // The button switches to the tick only after the copy returns
                                // without error; a failed copy leaves the icon unchanged and shows
                                // the error toast.
                                FileUtils.copyToKeeper(file);
                                holder.showSavedTick();
                            } catch (IOException e) {
                                // getMessage can be null, which Log.d rejects, so it goes as text.
                                Log.d("StatusFragment", String.valueOf(e.getMessage()));
                                Toast.makeText(getActivity(), R.string.error_copying_file, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtained here, so the tap handlers that read it depend on onCreateView having run first.
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        View root = inflater.inflate(R.layout.fragment__status, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview__fragment_status_status);

        // Loaded with the application context, so the Animation does not hold a reference to the
        // activity.
        bounceAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.bounce);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Placeholder with zero files and no listener; with it in the field, onResume skips
        // notifying until a real load replaces it.
        adapter = new StatusAdapter(new File[0], null, getArguments().getInt("TYPE", 0));

        // Read and write storage are requested together under code 100, matching what
        // onRequestPermissionsResult forwards.
        permissions = new com.master.permissionhelper.PermissionHelper(getActivity(),
                new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);

        // First load; the tiles appear only once the grant callback runs.
        requestStoragePermission();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // this.permissions is the helper field, hidden by the parameter of the same name, and it
        // is null before onCreateView.
        if (this.permissions != null) {
            this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding every row makes bind recheck StatusKeeper, so tick or save icons catch up with
        // copies made while the fragment was paused.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        }
        Log.d("StatusFragment", "onResume" + getArguments().getInt("TYPE"));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("StatusFragment", "onStart " + getArguments().getInt("TYPE"));
    }

    /**
     * Holds a mutable list of the folder's files, and the type decides whether each tile offers
     * save or remove.
     */
    static class StatusAdapter extends RecyclerView.Adapter {

        private ArrayList<File> files;
        private int type;

        private final FileActionListener listener;

        StatusAdapter(File[] collection, FileActionListener listener, int type) {
            // Copied into an ArrayList because the Arrays.asList view is fixed-size and would
            // reject the remove in removeItem.
            this.files = new ArrayList<>(Arrays.asList(collection));
            this.listener = listener;
            this.type = type;
        }

        @Override
        public int getItemCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is only one row layout, so createHolder ignores viewType.
            return this.createHolder(parent, viewType);
        }

        public StatusViewHolder createHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item__recycler_view__status, parent, false);
            return new StatusViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder _holder, final int position) {
            // Every holder comes from createHolder, so the cast always holds.
            bindItem((StatusViewHolder) _holder, position);
        }

        public void bindItem(StatusViewHolder holder, final int position) {
            final File file = files.get(position);
            holder.bind(file, listener, type);
        }

        void removeItem(final File file, int position) {
            // Deletes from disk first, then drops that list entry and animates out that single
            // row; later rows shift down, so removing position 1 from [a, b, c] leaves c at 1.
            FileUtils.deleteFile(file);
            files.remove(position);
            notifyItemRemoved(position);
        }

        static class StatusViewHolder extends RecyclerView.ViewHolder {

            CardView card;
            ImageView thumbnail, videoWatermark;
            ImageView actionButton;

            StatusViewHolder(View itemView) {
                super(itemView);
                // The item layout's root is itself the CardView, which is the view the bounce
                // animation runs on.
                card = (CardView) itemView;
                thumbnail = itemView.findViewById(R.id.iv__item__status);
                videoWatermark = itemView.findViewById(R.id.iv_video_watermark);
                actionButton = itemView.findViewById(R.id.iv__item__action);
            }

            void showSavedTick() {
                actionButton.setImageResource(R.drawable.ic_tick);
            }

            void bind(final File file, final FileActionListener listener, final int type) {
                // Glide loads the file straight into the thumbnail each time the row is bound.
                Glide
                        .with(thumbnail.getContext())
                        .load(file)
                        .into(thumbnail);

                // The check is case-sensitive: clip.mp4 gets the video mark, but CLIP.MP4 does
                // not.
                videoWatermark.setVisibility(file.getName().endsWith("mp4") ? View.VISIBLE : View.INVISIBLE);

                // Saved status is by file name only, checked at bind for the icon and again at
                // each tap. Two different files with the same name count as saved.
                final File keeper = new File(Environment.getExternalStorageDirectory() + File.separator + "StatusKeeper");
                final boolean isSaved = FileUtils.isAlreadySaved(file, keeper);

                // Type 0 shows tick or save depending on saved state, and any other type shows the
                // remove icon.
                if (type == 0) {
                    actionButton.setImageResource(isSaved ? R.drawable.ic_tick : R.drawable.ic_save);
                } else {
                    actionButton.setImageResource(R.drawable.ic_remove);
                }

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on an already saved status do nothing; the recheck catches a save
                        // made after bind. Only types 0 and 1 react to this button.
                        if (type == 0) {
                            if (!FileUtils.isAlreadySaved(file, keeper)) {
                                listener.onSaveClick(file, StatusViewHolder.this);
                            }
                        } else if (type == 1) {
                            // getAdapterPosition is read at tap time, so it reflects earlier
                            // removals rather than the position given at bind.
                            listener.onRemoveClick(file, getAdapterPosition());
                        }
                    }
                });

                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the live adapter position and this holder, whose card the
                        // fragment bounces before opening.
                        listener.onOpenStatus(file, getAdapterPosition(), StatusViewHolder.this);
                    }
                });
            }

        }

    }

}
