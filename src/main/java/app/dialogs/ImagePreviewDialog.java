/*
 * Shows one library's cover in a full-screen, untitled dialog with a transparent background.
 * newInstance puts only the library id in the arguments. onCreateView looks the library up again
 * through LibraryRepository, builds the picture URL from its id and has Glide fade the image into
 * the preview view. onActivityCreated then stretches the window to the display size.
 */
package app.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import app.data.LibraryRepository;
import app.rest.RestClient;

import app.util.IntDigestKey;

import ru.brarevel.library.database.Library;
import ru.calrerel.allinone.R;

public class ImagePreviewDialog extends DialogFragment {
    private ImageView coverImage;
    /**
     * Set in onCreateView from the id in the arguments, so it is looked up again whenever the view
     * is rebuilt.
     */
    private Library library;

    /**
     * The cover preview of a library, as event 26 asks for it.
     */
    public static ImagePreviewDialog newInstance(Library library) {
        Bundle args = new Bundle();
        args.putLong("LIBRARY_ID", library.getId());
        ImagePreviewDialog dialog = new ImagePreviewDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The full display size in pixels, so the window covers the whole screen.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.image_preview, null);

        long libraryId = getArguments().getLong("LIBRARY_ID");
        this.library = LibraryRepository.getInstance().findLibrary(libraryId);

        coverImage = view.findViewById(R.id.preview_image);

        DrawableCrossFadeFactory options = new DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build();
        // The id fills the %s slot, so id 42 gives a path ending in picture.php?level=2&id=42
        // after the server URL.
        String url = String.format(RestClient.getServerUrl() + "api/v2/picture.php?level=2&id=%s", library.getId());
        com.bumptech.glide.Glide.with(getActivity())
                .load(url)
                .signature(new IntDigestKey(library.getCoverVersion()))
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade(options))
                .into(coverImage);

        return view;
    }

}
