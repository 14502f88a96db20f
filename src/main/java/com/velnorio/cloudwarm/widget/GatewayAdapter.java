/*
 * Binds Gateway objects to list rows showing id, name, gateway and boiler online icons and an
 * image. A jpg cached under the external storage Cloudwarm folder, named by device id, is shown
 * when present; otherwise a default drawable is shown. getView calls
 * GatewayListActivity.downloadImage for the position when that file is missing but a server image
 * exists, when the local image name differs from the server's, or when loading throws a
 * NullPointerException.
 */
package com.velnorio.cloudwarm.widget;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.activity.GatewayListActivity;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.model.Gateway;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public class GatewayAdapter extends BaseAdapter {
    List<Gateway> devices;
    private LayoutInflater inflater;
    private GatewayListActivity activity;
    public GatewayAdapter(GatewayListActivity activity,  List<Gateway> devices) {
        this.activity = activity;
        this.devices = devices;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift when items are added or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused when given; every field below is rebound, so values from the
        // previous gateway are overwritten.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_device, null);
        }

        CircleImageView deviceImage = (CircleImageView) view.findViewById(R.id.civDevice);
        TextView gatewayName =(TextView)view.findViewById(R.id.textViewDeviceName);
        TextView gatewayId =(TextView)view.findViewById(R.id.textViewDeviceId);
        ImageView gatewayEnter =(ImageView) view.findViewById(R.id.imageViewEnterDevice);
        ImageView boilerExist =(ImageView)view.findViewById(R.id.imageViewBoilerExist);
        gatewayId.setText(devices.get(position).getDeviceId());
        gatewayName.setText(devices.get(position).getName());
        gatewayEnter.setImageResource(devices.get(position).isOnline()? R.drawable.online:R.drawable.offline);
        // getBoiler() is dereferenced directly, so each gateway must carry a boiler object.
        boilerExist.setImageResource(devices.get(position).getBoiler().isOnline()? R.drawable.boiler_online:R.drawable.boiler_offline);
        if(findDeviceImage(position)!=null){
            try {
                deviceImage.setImageURI(Uri.parse(findDeviceImage(position).getPath()));
                // The literal string "null" means no server image; a local name that differs from
                // the server one sends the position to downloadImage.
                if(!devices.get(position).getServerImageName().equals("null")&&devices.get(position).getLocalImageName()!=null&&!devices.get(position).getLocalImageName().equals(devices.get(position).getServerImageName())){
                    Log.d("download","serverImage");
                    activity.downloadImage(position);
                }
                // Returning here skips the download call at the end; a NullPointerException thrown
                // above is swallowed and falls through to that call instead.
                return view;
            }catch (NullPointerException ex){}
        }else {
            deviceImage.setImageResource(R.drawable.devicelist);
            // Without a local file, only gateways with no server image return here; others reach
            // downloadImage.
            if (devices.get(position).getServerImageName().equals("null")) {
                return view;
            }
            Log.d("download","serverImage");
        }

        activity.downloadImage(position);
        return view;
    }

    private File findDeviceImage(int position){
        // The path is the external storage root plus Cloudwarm plus the device id, with jpg passed
        // as the extension argument; a result that does not exist becomes null.
        File file = GatewayImageStore.getFile(Environment.getExternalStorageDirectory()+"/Cloudwarm/"+devices.get(position).getDeviceId(), "jpg");
        if(file!=null&&file.exists())
        return file;
        else
         return null;
    }

}
