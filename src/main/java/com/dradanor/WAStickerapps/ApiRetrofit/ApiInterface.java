package com.dradanor.WAStickerapps.ApiRetrofit;

import com.dradanor.WAStickerapps.ApiRetrofit.dto.DataTodos;
import com.dradanor.WAStickerapps.ApiRetrofit.dto.GenericResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    /** Every sticker of every pack, one row each with its pack's fields. */
    @GET("api.php")
    Call<GenericResponse<DataTodos>> getStickerAll(@Query("region") String region, @Query("todos") int todos);
}
