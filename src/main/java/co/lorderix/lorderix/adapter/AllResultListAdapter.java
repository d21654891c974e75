/*
 * Binds ImageData records to result rows: a status label and a coloured strip chosen by status, a
 * thumbnail of the first image loaded through Universal Image Loader, the result labels and
 * location read from the database for the record's request id, and the creation date parsed as
 * UTC. Tapping a row opens a screen chosen by status, and the three-dot button opens a popup menu
 * whose listener is given this adapter, the record and its position. showRemoveCardDialog deletes
 * the record's image folder and database rows, then removeItem drops the row and broadcasts
 * "updateList". The context must be an Activity, and a BaseActivity for dates, because getView and
 * the dialog cast it.
 */
package co.lorderix.lorderix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import co.lorderix.lorderix.activity.BaseActivity;
import co.lorderix.lorderix.activity.quize.DownloadQuestionActivity;
import co.lorderix.lorderix.activity.quize.ImageProcessingActivity;
import co.lorderix.lorderix.activity.quize.QuestionAskingActivity;
import co.lorderix.lorderix.activity.result.ResultListActivity;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.database.model.QuestionsData;
import co.lorderix.lorderix.database.model.ResultDataModel;
import co.lorderix.lorderix.utility.Constant;

import com.lorderix.lorderix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.ResultMenuItemClickListener;

public class AllResultListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<ImageData> imageDataList;
    public DatabaseHelper databaseHelper;

    public Context context;
    public Typeface lightFont, boldFont;

    public DisplayImageOptions options;
    public ImageLoader imageLoader;
    /**
     * One listener is shared by every row, and its URI list is static, so a given image fades in
     * only once across all adapters.
     */
    public ImageLoadingListener animateFirstListener = new FadeInImageListener();

    public AllResultListAdapter(Context context, List<ImageData> imageDataList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.imageDataList = imageDataList;

        // The capture icon stands in while loading, for an empty URI and on failure; images are
        // cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel rather than 4 for
        // ARGB_8888) and drawn with 20-pixel rounded corners.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_capture_image) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_capture_image) // resource or drawable
                .showImageOnFail(R.drawable.ic_capture_image) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        lightFont = Constant.set_font_light(context);
        boldFont = Constant.set_font_bold(context);

        databaseHelper = new DatabaseHelper(context);
    }

    private static class FadeInImageListener extends SimpleImageLoadingListener {
        /**
         * Synchronized because load callbacks can come from several displays; it grows by each new
         * URI and is never cleared here.
         */
        public static final List<String> displayedImageUris = Collections.synchronizedList(
                new LinkedList<String>()
        );

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only the first successful load of a URI runs the 500 ms fade, so a recycled row
            // showing the same image again appears without animating.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (!displayedImageUris.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImageUris.add(imageUri);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return imageDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The shared ImageLoader is initialised with the default configuration before displayImage
        // is called further down.
        ImageLoaderConfiguration conf = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(conf);

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        final ResultItemViewHolder holder;


        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.result_list_item, parent, false);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ResultItemViewHolder();
            holder.dateText = convertView.findViewById(R.id.tvCaptureDate);
            holder.stripLine = convertView.findViewById(R.id.viewStripLine);
            holder.stripLine.getBackground().mutate(); // own colour per row, not the shared resource state
            holder.dataImage = convertView.findViewById(R.id.imgDataImage);
            holder.menuButton = convertView.findViewById(R.id.imgThreeDots);
            holder.statusText = convertView.findViewById(R.id.tvStatus);
            holder.locationText = convertView.findViewById(R.id.tvLocation);
            holder.finalResultText = convertView.findViewById(R.id.tvFinalResult);

            holder.dateText.setTypeface(lightFont);
            holder.statusText.setTypeface(lightFont);
            holder.locationText.setTypeface(lightFont);
            holder.finalResultText.setTypeface(lightFont);

            // Bind the data efficiently with the holder.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ResultItemViewHolder) convertView.getTag();
        }

        final ImageData imageData = imageDataList.get(position);

        // Maps the stored status to its display string; for example, COMPLETED shows
        // completed_status, and any unmatched status shows an empty label.
        String statusText = imageData.getStatus().equals(Constant.PENDING_SUBMISSION) ? context.getString(R.string.pending_submission_status) :
                imageData.getStatus().equals(Constant.PENDING_QUESTIONNAIRE) ? context.getString(R.string.pending_user_input_status) :
                        imageData.getStatus().equals(Constant.ANYLIZING) ? context.getString(R.string.analyzing_status) :
                                imageData.getStatus().equals(Constant.COMPLETED) ? context.getString(R.string.completed_status) :
                                        imageData.getStatus().equals(Constant.REJECTED) ? context.getString(R.string.rejected_status) : "";
        holder.statusText.setText(statusText);

        // Questionnaire, submission and analysis statuses all share the pending colour; completed
        // and rejected each have their own.
        if (imageData.getStatus().equals(Constant.PENDING_QUESTIONNAIRE) || imageData.getStatus().equals(Constant.PENDING_SUBMISSION) || imageData.getStatus().equals(Constant.ANYLIZING)) {
            GradientDrawable bgPending = (GradientDrawable) holder.stripLine.getBackground();
            bgPending.setColor(ContextCompat.getColor(context, R.color.pending_result_color));
        } else if (imageData.getStatus().equals(Constant.COMPLETED)) {
            GradientDrawable bgCompleted = (GradientDrawable) holder.stripLine.getBackground();
            bgCompleted.setColor(ContextCompat.getColor(context, R.color.completed_result_color));
        } else if (imageData.getStatus().equals(Constant.REJECTED)) {
            GradientDrawable bgRejected = (GradientDrawable) holder.stripLine.getBackground();
            bgRejected.setColor(ContextCompat.getColor(context, R.color.rejected_result_color));
        }

        Uri uri = Uri.fromFile(new File(imageData.getFirstImage()));
        ImageLoader.getInstance().displayImage(String.valueOf(uri), holder.dataImage, options, animateFirstListener);

        // Result rows for this request give both the label text and the location.
        List<ResultDataModel> list = databaseHelper.getResultData(imageData.getrequestId());


        String finalResult = "";
        String location = "";
        // Labels are joined with ", " and the trailing separator is cut below; for example, "Rust"
        // and "Blight" give "Rust, Blight, " and then "Rust, Blight". The location always comes
        // from the first row, and an empty list leaves both strings empty.
        for (int i = 0; i < list.size(); i++) {
            finalResult += list.get(i).getLabel() + ", ";
            location = list.get(0).getLocation();
        }

        if (finalResult.endsWith(", ")) {
            finalResult = finalResult.substring(0, finalResult.length() - 2);
        }

        holder.finalResultText.setText(finalResult);
        holder.locationText.setText("" + location);

        Date date = null;
        // Created dates are stored as "yyyy-MM-dd HH:mm:ss" in UTC; the parsed Date is shown
        // through BaseActivity.getDateTranslated, and on a ParseException the date text is not set
        // in this call.
        SimpleDateFormat inputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = inputFormat.parse(imageData.getCreatedDate());
            holder.dateText.setText("" + ((BaseActivity) context).getDateTranslated(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A questionnaire with no stored questions goes to DownloadQuestionActivity,
                // otherwise straight to QuestionAskingActivity; both get the request id.
                if (imageData.getStatus().equals(Constant.PENDING_QUESTIONNAIRE)) {
                    List<QuestionsData> questionsDataList = databaseHelper.getQuestionDataList(imageData.getrequestId());
                    if (questionsDataList == null || questionsDataList.isEmpty()) {
                        Intent intent = new Intent(context, DownloadQuestionActivity.class);
                        intent.putExtra("requestId", imageData.getrequestId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, QuestionAskingActivity.class);
                        intent.putExtra("requestId", imageData.getrequestId());
                        context.startActivity(intent);
                    }
                } else if (imageData.getStatus().equals(Constant.COMPLETED) || imageData.getStatus().equals(Constant.REJECTED)){
                    Intent intent = new Intent(context,ResultListActivity.class);
                    intent.putExtra("requestId",imageData.getrequestId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } else if (imageData.getStatus().equals(Constant.ANYLIZING)) {
                    Intent intent = new Intent(context, ImageProcessingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("jump", 1);
                    context.startActivity(intent);
                }
            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(context, holder.menuButton);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.result_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new ResultMenuItemClickListener(AllResultListAdapter.this, imageData, position));
                //displaying the popup
                popup.show();
            }
        });

        return convertView;
    }

    public void removeItem(int position) {
        // The list is the same reference passed to the constructor, so the caller's list loses the
        // item too.
        imageDataList.remove(position);
        notifyDataSetChanged();
        // Broadcasts after the local refresh so other lists listening for "updateList" can reload
        // as well.
        broadcastListUpdate();
    }

    private void broadcastListUpdate() {
        Intent updateIntent = new Intent("updateList");
        context.sendBroadcast(updateIntent);
    }

    public void showRemoveCardDialog(final ImageData data, final int position) {
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        // Reuses the age_alert layout: the single OK text is hidden, and the cancel/close pair is
        // shown with close relabelled as remove.
        @SuppressLint("InflateParams") final View view = ((Activity) context).getLayoutInflater().inflate(R.layout.age_alert, null);
        builder.setView(view);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(context.getResources().getString(R.string.delete_message));
        TextView tvOkThanks = view.findViewById(R.id.tvOkThanks);
        tvOkThanks.setVisibility(View.GONE);
        LinearLayout llClose = view.findViewById(R.id.llClose);
        llClose.setVisibility(View.VISIBLE);
        final TextView tvCancel = view.findViewById(R.id.tvCancel);
        final TextView tvClose = view.findViewById(R.id.tvClose);
        tvClose.setText(context.getResources().getString(R.string.remove));
        final AlertDialog dialog = builder.create();
        dialog.show();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete the folder holding the item's images
                int ival = data.getFirstImage().lastIndexOf('/');
                // The folder is everything before the last '/'; for example,
                // "/data/req12/img1.jpg" gives "/data/req12", so all images stored beside the
                // first one are deleted with it.
                String deleteFolderPath = data.getFirstImage().substring(0, ival);

                File fileOrDirectoryPath = new File(deleteFolderPath);
                deleteRecursively(fileOrDirectoryPath);

                // A record still pending submission is deleted by its local id; every other status
                // is deleted by request id.
                if (data.getStatus().equals(Constant.PENDING_SUBMISSION)) {
                    databaseHelper.deleteAllRecordUsingId(String.valueOf(data.getId()));
                } else {
                    databaseHelper.deleteAllRecordUsingRequestId(data.getrequestId());
                }
                // The row is removed only after files and database records are gone, so receivers
                // of the broadcast it sends read data without this item.
                removeItem(position);
                dialog.dismiss();

            }
        });

    }


    public void deleteRecursively(File fileOrDirectory) {

        // Depth-first: children are removed before their directory, because File.delete only
        // removes an empty directory.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        fileOrDirectory.delete();

    }

    /**
     * Stored as the row view's tag, so a recycled row skips the findViewById lookups.
     */
    static class ResultItemViewHolder {
        public TextView dateText;
        public View stripLine;
        public ImageView dataImage;
        public ImageView menuButton;
        public TextView statusText;
        public TextView locationText;
        public TextView finalResultText;
    }


}
