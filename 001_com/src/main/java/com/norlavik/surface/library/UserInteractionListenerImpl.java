package com.norlavik.surface.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.shared.Coordinate;

/*
 * Default implementation showing the building loading progress, weak signal hints and errors to the user.
 */
public class UserInteractionListenerImpl extends IndoorsLocationAdapter {
    /**
     * Toasts and the dialog need a live context. If the context is gone, dialog creation and
     * dismissal fail and the failure is swallowed below.
     */
    private Context context;

    private ProgressDialog progressDialog;

    public UserInteractionListenerImpl( Context context ) {
        this.context = context;
    }

    @Override
    public void loadingBuilding( LoadingBuildingStatus status ) {

        // Create progress dialog on first status update
        if ( progressDialog == null || !progressDialog.isShowing() ) {
            // Created while no dialog is showing, so a dismissed dialog is replaced on the next
            // load and later status updates go to the showing dialog.
            try {
                progressDialog = ProgressDialog.show( context, "", "Loading building ...", false, false );
            } catch ( Exception e ) {
                // This may happen because the context that is used may not still exist
            }
        }

        // Update progress bar progress
        if ( progressDialog != null ) {
            // Progress is shown only if the dialog could be created.
            progressDialog.setProgress( status.getProgress() );
        }
    }

    @Override
    public void buildingLoaded( Building currentBuilding ) {
        // Hide the progress dialog as soon as possible
        if ( progressDialog != null && progressDialog.isShowing() ) {
            try {
                // Dismissal fails when the window's context no longer exists, and that failure is
                // ignored here.
                progressDialog.dismiss();
            } catch ( IllegalArgumentException e ) {
                // This may happen because the context that is used may not still exist
                return;
            }
        }
    }

    @Override
    public void positionUpdated( Coordinate coordinate, int uncertainty ) {
        // Integer.MAX_VALUE in either coordinate is taken as a position that cannot be determined.
        if ( (coordinate.x == Integer.MAX_VALUE) || (coordinate.y == Integer.MAX_VALUE) ) {
            Toast.makeText( context, "Weak signal! We can't reliably locate you at the moment.", Toast.LENGTH_LONG ).show();
        }
    }

    @Override
    public void changedFloor( int floorLevel, String floorName ) {
        // Integer.MAX_VALUE as the level is treated the same way as an undetermined position.
        if ( floorLevel == Integer.MAX_VALUE ) {
            Toast.makeText( context, "Weak signal! We can't reliably locate you at the moment.", Toast.LENGTH_LONG ).show();
        }
    }

    @Override
    public void onError( IndoorsException fe ) {
        ErrorCode errorCode = fe.getErrorCode();

        // Falls back to a generic message when the exception carries no error code.
        if ( errorCode != null ) Toast.makeText( context, errorCode.getErrorMessage(), Toast.LENGTH_LONG ).show();
        else Toast.makeText( context, "An unknown error occured! Please check the log for more information.", Toast.LENGTH_LONG ).show();

        if ( progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
    }
}
