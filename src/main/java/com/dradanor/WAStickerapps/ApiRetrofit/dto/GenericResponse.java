/*
 * Gson fills data from the JSON "data" key; getData returns null when the answer lacks that key.
 */
package com.dradanor.WAStickerapps.ApiRetrofit.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer: {"data": [...]}.
 */
public class GenericResponse<T> {

    @Expose
    @SerializedName("data")
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
