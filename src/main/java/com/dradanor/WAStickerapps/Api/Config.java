package com.dradanor.WAStickerapps.Api;

public interface Config {

    /**
     * The server's base URL; the system property sticker.server points the app at another one.
     */
    String FileEntry = System.getProperty("sticker.server", "http://stickers.example/");

    String Publisher = "StickerWorks";

    /**
     * Every endpoint is built on FileEntry, so changing the host moves all of them.
     */
    String Entry_gif = FileEntry + "api.php";
    String Entry_voto_gif = FileEntry + "actualizar-votos.php";



    String Entry_voto = FileEntry + "votos.php";


    String Entry_descargas = FileEntry + "descargas.php";

    String Idioma = "?idioma=";

    String IMAGES_URL = FileEntry + "upload/";

}
