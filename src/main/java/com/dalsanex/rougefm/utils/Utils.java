/*
 * Loads FM coverage data from a bundled KML resource into a process-wide singleton and finds the
 * frequency that covers a point. getMapInformations starts parseFile if nothing is loaded yet and
 * queues the caller by weak reference. ParseKmlAsynctask copies the raw resource to internal
 * storage once, reads it with Simple XML into pins and polygons, and pairs them by title into
 * mapInformations. It then posts to the main thread, which sets isFinished and notifies the queued
 * callbacks. returnFrequence tests a point against each pairing's polygon.
 */
package com.dalsanex.rougefm.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.object.Kml;
import com.dalsanex.rougefm.ws.response.MapInformations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Utils {
    private static final Utils ourInstance = new Utils();
    /**
     * Set false when a parse starts and true on the main thread once pairing is done; while true,
     * getMapInformations answers at once.
     */
    private boolean isFinished = false;
    /**
     * The most recent parse task, cancelled whenever parseFile starts another.
     */
    private ParseKmlAsynctask mAsyncTask;
    /**
     * Held weakly so a waiting caller can be garbage collected before the parse ends; it is then
     * skipped.
     */
    private ArrayList<WeakReference<MapInformationsCallback>> mapInformationsCallbacks = new ArrayList<>();

    public static Utils getInstance() {
        return ourInstance;
    }

    private Utils() {
    }

    /**
     * Streams the raw resource into the file at path in 1024-byte chunks, overwriting any existing
     * file. Both streams are closed in finally, even when a read or write throws.
     */
    public void CopyRAWIntoAFile(int IdRessource, String path, Context context) throws IOException {
        InputStream in = context.getResources().openRawResource(IdRessource);
        FileOutputStream out = new FileOutputStream(path);
        byte[] buff = new byte[1024];
        int read;
        try {
            // read returns -1 at end of stream, so any non-positive count ends the loop.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public interface MapInformationsCallback {
        void onParseMapInformationsFinished(ArrayList<MapInformations> mapInformations);
    }

    /**
     * After a finished parse the callback runs synchronously with the list. Otherwise it is
     * queued, and a parse is started only while the list is empty, so a call that arrives while
     * the list is still empty cancels the running task and starts a fresh one.
     */
    public void getMapInformations(Context context, MapInformationsCallback callback) {
        if (isFinished) {
            callback.onParseMapInformationsFinished(mapInformations);
        } else {
            if (mapInformations.isEmpty()) {
                parseFile(context);
            }
            mapInformationsCallbacks.add(new WeakReference<>(callback));
        }
    }

    /**
     * Written by the background task and read by returnFrequence and by the callbacks.
     */
    private ArrayList<MapInformations> mapInformations = new ArrayList<>();

    /**
     * A point placemark: title comes from the KML description and subTitle from its name, which is
     * the value returnFrequence returns.
     */
    public class FMPin {
        String title;
        String subTitle;
        com.google.android.gms.maps.model.LatLng position;

        public FMPin(String title, String subTitle, com.google.android.gms.maps.model.LatLng position) {
            this.title = title;
            this.subTitle = subTitle;
            this.position = position;
        }

        public com.google.android.gms.maps.model.LatLng getPosition() {
            return position;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A polygon placemark: title is the KML name, position the outer ring's points in file order.
     */
    public class FMPolygon {
        String title;
        ArrayList<com.google.android.gms.maps.model.LatLng> position;

        public FMPolygon(String title, ArrayList<com.google.android.gms.maps.model.LatLng> position) {
            this.title = title;
            this.position = position;
        }

        public ArrayList<com.google.android.gms.maps.model.LatLng> getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }
    }

    public void parseFile(Context context) {

        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        mAsyncTask = new ParseKmlAsynctask(context);
        mAsyncTask.execute();
    }

    /**
     * The first pairing whose polygon contains the point wins, with edges treated as non-geodesic.
     * Before any parse, or when no polygon matches, the no-frequency string resource is returned.
     */
    public String returnFrequence(Context context, double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);

        for (MapInformations info : mapInformations) {
            if (com.google.maps.android.PolyUtil.containsLocation(point, info.getFmPolygons().getPosition(), false)) {
                return info.getFmPins().getSubTitle().trim();
            }
        }

        return context.getResources().getString(R.string.frequence_bar_no_frequence_available);
    }

    private class ParseKmlAsynctask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> mContext;

        ParseKmlAsynctask(Context context) {
            // Keeps only the application context, and weakly, so the task does not hold on to the
            // caller's context.
            mContext = new WeakReference<>(context.getApplicationContext());
        }

        private void parseKml(Context context) {
            // Reset first so callers arriving during the parse are queued rather than handed a
            // partial list.
            isFinished = false;
            mapInformations.clear();
            InputStream kmlStream;

            // Copy the bundled KML resource into internal storage on first use
            File newOne = new File(context.getFilesDir(), "rouge_frequences.kml");

            // The copy happens only when the file is missing, so an existing copy is reused. A
            // failed copy is only logged; the FileInputStream below then throws and the parse
            // returns without notifying anyone.
            if (!newOne.exists()) {
                try {
                    Utils.getInstance().CopyRAWIntoAFile(R.raw.rouge_frequences, newOne.getPath(), context);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                kmlStream = new FileInputStream(newOne);

                Serializer serializer = new Persister();

                ArrayList<FMPin> fmPins = new ArrayList<>();
                ArrayList<FMPolygon> fmPolygons = new ArrayList<>();

                try {

                    Kml kml = serializer.read(Kml.class, kmlStream);
                    List<Kml.Folder> folders = kml.getDocument().getFolder();
                    // The last folder is not used
                    folders.remove(folders.size() - 1);

                    for (Kml.Folder folder : folders) {
                        List<Kml.Placemark> placemarks = folder.getPlacemark();

                        for (Kml.Placemark placemark : placemarks) {


                            // Placemarks with a Point become pins; every other placemark is read
                            // as a polygon.
                            if (placemark.getPoint() != null) {

                                // KML coordinates are "longitude,latitude"
                                String[] splitter = placemark.getPoint().getCoordinates().split(",");
                                // Latitude is the second field: "2.35,48.85" gives LatLng(48.85,
                                // 2.35).
                                FMPin information = new FMPin(placemark.getDescription(), placemark.getName(), new com.google.android.gms.maps.model.LatLng(Double.parseDouble(splitter[1]), Double.parseDouble(splitter[0])));
                                fmPins.add(information);

                            } else {

                                // Points are "lon,lat,0" lines, so splitting on ",0\n" turns
                                // "1.0,2.0,0\n3.0,4.0,0\n" into "1.0,2.0" and "3.0,4.0". Leading
                                // indentation is tolerated because Double.parseDouble trims
                                // whitespace.
                                String[] toSplit = placemark.getPolygon().getOuterBoundaryIs().getLinearRing().getCoordinates().split(",0\n");
                                ArrayList<com.google.android.gms.maps.model.LatLng> points = new ArrayList<>();
                                for (String lonLat : toSplit) {
                                    String[] split = lonLat.split(",");

                                    // Only exact non-empty pairs are kept, so a last point written
                                    // as "3.0,4.0,0" with no newline after it is dropped.
                                    if (split.length == 2 && !split[0].isEmpty() && !split[1].isEmpty()) {

                                        points.add(new com.google.android.gms.maps.model.LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0])));
                                    }
                                }
                                FMPolygon fmPolygon = new FMPolygon(placemark.getName(), points);
                                fmPolygons.add(fmPolygon);

                            }

                        }
                    }

                } catch (Exception e) {
                    // Any parse error is only logged; pins and polygons collected before it are
                    // still paired below.
                    e.printStackTrace();
                }
                try {
                    // Closed whether or not the XML read succeeded.
                    kmlStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Pair each pin with the polygon of the same title
                for (FMPin pin : fmPins) {
                    for (FMPolygon polygon : fmPolygons) {
                        // A pin's description is matched against a polygon's name, and the first
                        // match wins; a pin with no matching polygon is left out of
                        // mapInformations.
                        if (pin.getTitle().equals(polygon.getTitle())) {
                            mapInformations.add(new MapInformations(pin, polygon));
                            break;
                        }
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // A task cancelled by a newer parseFile call stops here, so only the newest task
            // notifies the callbacks.
            if (isCancelled()) {
                return;
            }

            // Posted to the main thread, where getMapInformations adds the callbacks, so none is
            // added while the list is read or cleared, and the callbacks run on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Set here on the main thread, the same thread on which getMapInformations
                    // checks it.
                    isFinished = true;

                    if (mapInformationsCallbacks.size() > 0) {
                        // Callbacks whose referent was collected are skipped, and all are cleared
                        // afterwards.
                        for (WeakReference<MapInformationsCallback> mapInformationsCallback : mapInformationsCallbacks) {
                            MapInformationsCallback callback = mapInformationsCallback.get();
                            if (callback != null) {
                                callback.onParseMapInformationsFinished(mapInformations);
                            }
                        }
                        // Cleared so a later parse does not notify the same callers again.
                        mapInformationsCallbacks.clear();
                    }
                }
            });
        }


        @Override
        protected Void doInBackground(Void... params) {
            // If the context was collected, nothing is parsed or posted, and queued callbacks stay
            // waiting.
            Context context = mContext.get();
            if (context != null) {
                parseKml(context);
            }
            return null;
        }

    }
}
