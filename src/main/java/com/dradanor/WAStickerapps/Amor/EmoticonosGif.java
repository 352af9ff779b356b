package com.dradanor.WAStickerapps.Amor;

/**
 * One GIF of the server's list: its id (newer GIFs have higher ids), the image file under the
 * server's upload/gifs/ folder and its votes.
 */
public class EmoticonosGif {

    private int id;
    private String image;
    private int votos;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getVotos() {
        return votos;
    }

    public void setVotos(int votos) {
        this.votos = votos;
    }
}
