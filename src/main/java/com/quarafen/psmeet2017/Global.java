package com.quarafen.psmeet2017;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quarafen.psmeet2017.BCCMEvent.Model.Ekitlist;
import com.quarafen.psmeet2017.BCCMEvent.Model.Ekits;
import com.quarafen.psmeet2017.DataBase.EKitDB;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarContext;

import java.util.List;

/**
 * The application: sets up the database, Fresco and the image loader that the screens use, and
 * holds the lists that one E-Kit screen hands to the next.
 */
public class Global extends Application {

    /** The event's e-kits as the server sent them. */
    public List<Ekits> allList;
    /** The files of the folder opened online. */
    public List<Ekitlist> ekitdetail;
    /** The rows of the offline folder whose sub-folders are opened. */
    public List<EKitDB> eKitDBs;
    /** The rows of the folder opened offline. */
    public List<EKitDB> ekitdetaildb;
    /** The files of the sub-folder opened offline. */
    public List<Ekitlist> subFolderDetailsList;
    /** The files of the sub-folder opened online. */
    public List<Ekitlist> subFolderList;

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
        Fresco.initialize(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
    }
}
