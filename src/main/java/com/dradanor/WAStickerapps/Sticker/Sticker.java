package com.dradanor.WAStickerapps.Sticker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker: a server sticker has no local uri and is fetched by its image file name, the user's
 * own (mio) has a local WebP uri. A sticker made with no arguments is a free slot of a pack and
 * has no image file name.
 */
public class Sticker implements Parcelable {

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    private int id;
    private String imageFileName;
    private Uri uri;
    private List<String> emojis = new ArrayList<>();
    private boolean mio;
    private boolean animado;
    private int votos;
    private long size;
    private boolean seleccionado;

    public Sticker() {
    }

    public Sticker(int id, String imageFileName, Uri uri, List<String> emojis, boolean mio, boolean animado,
                   int layerNumber, boolean isWhitelisted, int votos, int original_height) {
        this.id = id;
        this.imageFileName = imageFileName;
        this.uri = uri;
        this.emojis = emojis;
        this.mio = mio;
        this.animado = animado;
        this.votos = votos;
    }

    protected Sticker(Parcel in) {
        id = in.readInt();
        imageFileName = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        emojis = in.createStringArrayList();
        mio = in.readByte() != 0;
        animado = in.readByte() != 0;
        votos = in.readInt();
        size = in.readLong();
        seleccionado = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imageFileName);
        dest.writeParcelable(uri, flags);
        dest.writeStringList(emojis);
        dest.writeByte((byte) (mio ? 1 : 0));
        dest.writeByte((byte) (animado ? 1 : 0));
        dest.writeInt(votos);
        dest.writeLong(size);
        dest.writeByte((byte) (seleccionado ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public Uri getUri() {
        return uri;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public boolean getMio() {
        return mio;
    }

    /** 1 for an animated sticker, 0 otherwise. */
    public int getAnimado() {
        return animado ? 1 : 0;
    }

    public int getVotos() {
        return votos;
    }

    public void setVotos(int votos) {
        this.votos = votos;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Selection for a new pack: isSelected and setSeleccionado read and write the same flag. */
    public boolean isSelected() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }
}
