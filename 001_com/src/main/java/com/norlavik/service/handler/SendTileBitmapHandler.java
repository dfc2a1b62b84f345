/*
 * Resolves a map tile PNG for a client and replies with its absolute path, not the image bytes.
 * The requested TileKey selects a file under the building cache handler's tiles directory, laid
 * out as floorLevel/default-map/tileSize/row_col.png. A missing key is reported through the
 * worker's sendError. A path that leaves the tiles directory, or a file that does not exist, is
 * answered with a CLIENT_ERROR message that also carries the TileKey, so the client can tell which
 * tile failed.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.model.TileKey;
import com.norlavik.service.MessageType;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BuildingCacheHandler;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendTileBitmapHandler extends BaseTask {
    
    private final static Logger logger = 
            LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
    private final BuildingCacheHandler buildingCacheHandler;

    public SendTileBitmapHandler(Message message, 
            Worker worker,
            BuildingCacheHandler buildingCacheHandler) {
        super(message, worker);
        this.buildingCacheHandler = buildingCacheHandler;
    }

    @Override
    public Void execute() {
        Bundle data = message.getData();
        data.setClassLoader(TileKey.class.getClassLoader());
        
        TileKey tileKey = data.getParcelable("tile");
        if (tileKey == null) {
            logger.error("no tile given");
            worker.sendError(replyTo, new IndoorsException("No tile given"));
            return null;
        }
        
        File tilesDirectory = buildingCacheHandler.getTilesDirectory();
        
        // For example, floor level 1, tile size 256, row 3 and col 7 give
        // tilesDirectory/1/default-map/256/3_7.png.
        File mapLocation = new File(tilesDirectory, 
                tileKey.getFloorLevel() + "/" + 
                "default-map" + "/" + 
                tileKey.getTileSize() + "/" + 
                tileKey.getRow() + "_" + 
                tileKey.getCol() + ".png");
        
        // The containment check runs before exists(), so a path that canonicalizes outside the
        // tiles directory is answered with an error whether or not such a file exists.
        if(!isInsideDirectory(tilesDirectory, mapLocation) || !mapLocation.exists()) {
            logger.error("tile {} does not exist at {}", tileKey, mapLocation);
            Message m = Message.obtain(null, MessageType.CLIENT_ERROR.ordinal());
            Bundle args = new Bundle();
            // Built by hand so the bundle carries both "error" and "tile". sendError, as used
            // above, is given only the exception.
            args.putSerializable("error", new IndoorsException(         
                    "No tile for: " +
                    "floorLevel: " + tileKey.getFloorLevel() +" tileSize: " + 
                    tileKey.getTileSize() + " x: " + tileKey.getRow() + " y: " + 
                    tileKey.getCol()));
            args.putParcelable("tile", tileKey);
            m.setData(args);
            try {
                replyTo.send(m);
            } catch(RemoteException e) {
                logger.error("couldn't send error to client", e);
            }
        } else {
            Bundle res = new Bundle();
            res.putParcelable("tile", tileKey);
            res.putString("bitmapLocation", mapLocation.getAbsolutePath());
            Message m = Message.obtain(null, MessageType.CLIENT_GET_TILEBITMAP.ordinal());
            m.setData(res);
            try {
                replyTo.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }

    /**
     * Canonicalizes both paths, which resolves ".." segments and symbolic links, then checks that
     * the file path starts with the base path plus a trailing separator. The separator keeps a
     * sibling such as /tiles2/x.png from passing for base /tiles. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
