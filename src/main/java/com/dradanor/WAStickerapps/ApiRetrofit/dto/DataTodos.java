/*
 * Holds one record parsed from the server's JSON, where Gson fills each field by reflection from
 * the key named in its @SerializedName. The class has no setters, so values are fixed once parsing
 * ends and are read only through the getters. @Expose keeps every field in when Gson is built to
 * skip unexposed fields. A missing key leaves an int field at 0 and a String field null.
 */
package com.dradanor.WAStickerapps.ApiRetrofit.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataTodos {

    @Expose
    @SerializedName("id")
    private int stickerId;

    @Expose
    @SerializedName("image")
    private String stickerImage;

    @Expose
    @SerializedName("descripcion")
    private String stickerDescripcion;

    @Expose
    @SerializedName("cat_id")
    private int catId;

    /**
     * The JSON key "votos" fills catVotos, which is read through getCatVotos. Being an int, a
     * non-numeric value makes Gson throw during parsing.
     */
    @Expose
    @SerializedName("votos")
    private int catVotos;

    /**
     * Held as a String, unlike the int fields, so getdescargas returns the server text unchanged,
     * or null when the key is absent.
     */
    @Expose
    @SerializedName("descargas")
    private String descargas;

    @Expose
    @SerializedName("category_name")
    private String catName;

    @Expose
    @SerializedName("category_image")
    private String catImage;

    @Expose
    @SerializedName("path")
    private String catPath;

    @Expose
    @SerializedName("orden")
    private int orden;

    @Expose
    @SerializedName("size")
    private int size;

    @Expose
    @SerializedName("animado")
    private int animado;


    public int getStickerId() {
        return stickerId;
    }

    public String getStickerImage() {
        return stickerImage;
    }

    public String getStickerDescripcion() {
        return stickerDescripcion;
    }


    public int getCatId() {
        return catId;
    }

    public int getCatVotos() {
        return catVotos;
    }

    public String getdescargas() {
        return descargas;
    }

    public String getCatName() {
        return catName;
    }

    public String getCatImage() {
        return catImage;
    }

    public String getCatPath() {
        return catPath;
    }

    public int getOrden() {
        return orden;
    }

    public int getSize() {
        return size;
    }

    public int getAnimado() {
        return animado;
    }
}
