/*
 * Holds one sticker pack's metadata, its tray icon location and its list of stickers, and carries
 * them between Android components through Parcelable. The constructors differ in where the tray
 * icon comes from: two pass a supplied Uri through ImageManipulation to produce a WebP tray image
 * and take the path and file name from the result, while the others take the file name as given.
 * Every constructor ends with addPlayStoreAndAppStoreLinks, so both store links hold fixed values
 * until a setter changes them. Stickers are added, looked up by file name and removed in place on
 * one list; removal can also delete the image file and evict it from Fresco's memory cache.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dradanor.WAStickerapps.Sticker.Sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPack implements Parcelable
{

    /**
     * Preferred over the trayImageUri string by getTrayImageUri whenever it is non-null.
     */
    public Uri trayImageUri_local;

	public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>()
	{
		@Override
		public StickerPack createFromParcel(final Parcel in)
		{
			return new StickerPack(in);
		}

		@Override
		public StickerPack[] newArray(final int size)
		{
			return new StickerPack[size];
		}
	};
	public String trayImageUri = "";
	public String identifier = "";
	public String descargas = "";
	public String name = "";
	public String publisher = "";
	public String tray_image_file = "trayimage";
	public String publisherEmail = "";
	public String publisherWebsite = "";
	public String privacyPolicyWebsite = "";
	public String licenseAgreementWebsite = "";
	public String iosAppStoreLink = "";
	/**
	 * Shared by reference: setStickers, getStickers and the list-taking constructors all hand out
	 * or store this same list, so outside changes show up in the pack.
	 */
	private List<Sticker> stickers = new ArrayList<>();
	private long totalSize_local = 0;
	public String totalSize = "";
	public String androidPlayStoreLink = "";
	private boolean isWhitelisted = false;
	private boolean isDefaultPack = false;
	private boolean mia = false;
	public int animatedStickerPack = 0;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
	 * mirrored on the other. Fields not written there (mia, animatedStickerPack) come back with
	 * their initializer values.
	 */
	protected StickerPack(final Parcel in)
	{
		identifier = in.readString();
		descargas = in.readString();
		name = in.readString();
		publisher = in.readString();
		tray_image_file = in.readString();
		publisherEmail = in.readString();
		publisherWebsite = in.readString();
		privacyPolicyWebsite = in.readString();
		licenseAgreementWebsite = in.readString();
		iosAppStoreLink = in.readString();
		totalSize = in.readString();
		// Reading mirrors writeTypedList, so a null list written on one side is read back as null
		// rather than as an empty list.
		stickers = in.createTypedArrayList(Sticker.CREATOR);
		totalSize_local = in.readLong();
		androidPlayStoreLink = in.readString();
		isWhitelisted = in.readByte() != 0;
		isDefaultPack = in.readByte() != 0;
		trayImageUri = in.readString();
		trayImageUri_local = in.readParcelable(Uri.class.getClassLoader());
	}

	public StickerPack(final String identifier, final String descargas, final String name, final String publisher, final Uri trayImageUri_local,
		final String publisherEmail, final String publisherWebsite, final String privacyPolicyWebsite, final String licenseAgreementWebsite,
		Context context, final List<Sticker> stickers)
	{
		this.identifier = identifier;
		this.descargas = descargas;
		this.name = name;
		this.publisher = publisher;
        // The converted Uri, not the argument, supplies the path and the tray file name below; a
        // null result would throw at getPath.
        this.trayImageUri_local = ImageManipulation.convertIconTrayToWebP(trayImageUri_local, identifier,"trayImage", context);
        this.trayImageUri = this.trayImageUri_local.getPath();
        this.tray_image_file = this.trayImageUri_local.getLastPathSegment();
		this.publisherEmail = publisherEmail;
		this.publisherWebsite = publisherWebsite;
		this.privacyPolicyWebsite = privacyPolicyWebsite;
		this.licenseAgreementWebsite = licenseAgreementWebsite;
		this.stickers = stickers;
		// This constructor always marks the pack with mia set to true, unlike the one below, which
		// takes mia as an argument.
		this.mia=true;

		addPlayStoreAndAppStoreLinks();
	}

    public StickerPack(final String identifier, final String descargas, final String name, final String publisher, final Uri trayImageUri_local,
                       final String publisherEmail, final String publisherWebsite, final String privacyPolicyWebsite, final String licenseAgreementWebsite,
                       Context context, final boolean isDefaultPack, boolean mia)
    {
        this.identifier = identifier;
        this.descargas = descargas;
        this.name = name;
        this.publisher = publisher;
        this.trayImageUri_local = ImageManipulation.convertIconTrayToWebP(trayImageUri_local, identifier, "trayImage", context);
        this.trayImageUri = this.trayImageUri_local.getPath();
        this.tray_image_file = this.trayImageUri_local.getLastPathSegment();
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.mia = mia;
        this.isDefaultPack = isDefaultPack;
        // A default pack starts with no stickers; any other pack gets 30 placeholder entries from
        // returnDefault30SizeArraty.
        if (isDefaultPack)
            stickers = new ArrayList<>();
        else
            stickers = returnDefault30SizeArraty();
        addPlayStoreAndAppStoreLinks();
    }

	public boolean getMia() {
		return mia;
	}

	/**
	 * Uses the given file name and Uri without conversion; stickers keeps its initial empty list
	 * until setStickers is called.
	 */
	public StickerPack(final String identifier, final String descargas, final String name, final String publisher, final String trayImageFile,
	                   Uri trayImageUri_local,
	                   final String publisherEmail, final String publisherWebsite, final String privacyPolicyWebsite, final String licenseAgreementWebsite,
	                   final int animatedStickerPack)
	{
		this.identifier = identifier;
		this.descargas = descargas;
		this.name = name;
		this.publisher = publisher;
		this.tray_image_file = trayImageFile;
        this.trayImageUri_local = trayImageUri_local;
        // A null trayImageUri_local throws here, because getPath is called on it directly.
        this.trayImageUri = trayImageUri_local.getPath();
		this.publisherEmail = publisherEmail;
		this.publisherWebsite = publisherWebsite;
		this.privacyPolicyWebsite = privacyPolicyWebsite;
		this.licenseAgreementWebsite = licenseAgreementWebsite;
		this.animatedStickerPack = animatedStickerPack;

		addPlayStoreAndAppStoreLinks();
	}

	/**
	 * No Uri is set here, so trayImageUri stays "" and trayImageUri_local stays null;
	 * getTrayImageUri then returns Uri.parse("").
	 */
	public StickerPack(final String identifier, final String descargas, final String name, final String publisher, final String trayImageFile,
	                   final String publisherEmail, final String publisherWebsite, final String privacyPolicyWebsite,
	                   final String licenseAgreementWebsite, final List<Sticker> stickers, String totalSizeBytes, final int animatedStickerPack)
	{
		this.identifier = identifier;
		this.descargas = descargas;
		this.name = name;
		this.publisher = publisher;
		this.tray_image_file = trayImageFile;
		this.publisherEmail = publisherEmail;
		this.publisherWebsite = publisherWebsite;
		this.privacyPolicyWebsite = privacyPolicyWebsite;
		this.licenseAgreementWebsite = licenseAgreementWebsite;
		this.stickers = stickers;
		this.totalSize = totalSizeBytes;
		this.animatedStickerPack = animatedStickerPack;

		addPlayStoreAndAppStoreLinks();
	}

	public void setStickers(List<Sticker> stickers)
	{
		this.stickers = stickers;
	}

	public void addPlayStoreAndAppStoreLinks()
	{
		// The string literal is never empty, so the check always passes and both links are
		// replaced on every call, including any values set earlier through the setters.
		if (!TextUtils.isEmpty("https://play.google.com/store/apps/details?id=com.example.stickers")) {
			this.androidPlayStoreLink = "https://play.google.com/store/apps/details?id=com.example.stickers";
		}

		if (!TextUtils.isEmpty("https://itunes.apple.com/us/app/example-stickers/id0000000000?l=es&ls=1")) {
			this.iosAppStoreLink = "https://itunes.apple.com/us/app/example-stickers/id0000000000?l=es&ls=1";
		}
	}
	/**
	 * Builds a new list of 30 Sticker objects made with the no-argument constructor.
	 */
	public List<Sticker> returnDefault30SizeArraty()
    {
	    List<Sticker> stickers = new ArrayList<>();

        for (int i = 0; i < 30; i++ ){
            stickers.add(new Sticker());
        }

        return stickers;
    }

	public void setIsWhitelisted(final boolean isWhitelisted)
	{
		this.isWhitelisted = isWhitelisted;
	}

	public boolean getIsWhitelisted()
	{
		return isWhitelisted;
	}

	public boolean isDefaultPack()
	{
		return isDefaultPack;
	}

	/**
	 * Takes the animation flag from the first sticker only, so a pack counts as animated or not by
	 * its first entry; an empty list gives 0.
	 */
	public int isAnimated() {
		if(stickers.size() > 0) {
			return stickers.get(0).getAnimado();
		} else {
			return 0;
		}
	}

	public void addSticker(int id, Uri imageWebPLocalSavedUri, Context context, String imageConvertedJpgUriTemp,
                           boolean isMio, boolean isAnimated, int layerNumber, boolean isWhitelisted, int original_width, int original_height)
    {
        //first convert image to webp
        final Uri returnedSticker_ImageToWebP_UriForWhatsApp = ImageManipulation.convertImageToWebP(imageWebPLocalSavedUri, identifier, "" + imageConvertedJpgUriTemp, context);

        // The file name is built by string concatenation, so a null imageConvertedJpgUriTemp is
        // stored as the text "null"; the new sticker is appended at the end of the list.
        stickers.add(new Sticker(id, "" + imageConvertedJpgUriTemp, returnedSticker_ImageToWebP_UriForWhatsApp, new ArrayList(), isMio, isAnimated, layerNumber, isWhitelisted, original_width, original_height));
    }

    /**
     * The index and the Sticker are passed separately: the file and cache entry come from
     * argSticker, but removal is by index, so both must refer to the same entry.
     */
    public void deleteSticker(final int indexOfImageFileName, final Sticker argSticker)
    {
        try
        {
        	// Only stickers whose getMio is true have their image file deleted from storage; for
        	// the others only the list entry and cache entry go.
        	if (argSticker.getMio())
        	{
		        File fdelete = new File(argSticker.getUri().getPath());
		        if (fdelete.exists())
		        {
			        fdelete.delete();
		        }
	        }

		    // Runs after the file deletion, so if deletion or path lookup throws, the entry stays
		    // in the list and the cache is not evicted.
		    stickers.remove(indexOfImageFileName);
		    Fresco.getImagePipeline().evictFromMemoryCache(argSticker.getUri());

    	} catch (Exception e){}
    }

    public Sticker getSticker(int position)
	{
		return stickers.get(position);
	}

	/**
	 * Matches on the image file name, not on a numeric id; the first match wins, and stickers with
	 * a null or empty file name are skipped.
	 */
	public Sticker getStickerById(String id)
	{
		for (Sticker iterationSticker : stickers){
			if (!TextUtils.isEmpty(iterationSticker.getImageFileName())){
				if (iterationSticker.getImageFileName().equals(id)){
					return iterationSticker;
				}
			}
		}

		// Returned when no sticker has the given file name, so callers must check for null.
		return null;
	}

	public void setAndroidPlayStoreLink(final String androidPlayStoreLink)
	{
		this.androidPlayStoreLink = androidPlayStoreLink;
	}

	public void setIosAppStoreLink(final String iosAppStoreLink)
	{
		this.iosAppStoreLink = iosAppStoreLink;
	}

	public List<Sticker> getStickers()
	{
		return stickers;
	}

	/**
	 * Returns a new list, so changing it does not change the pack; placeholders without a file
	 * name are left out.
	 */
	public List<Sticker> getActualStickers()
	{
		final List<Sticker> actualStickers = new ArrayList<>();
		for (final Sticker sticker : stickers)
		{
			if (!TextUtils.isEmpty(sticker.getImageFileName()))
			{
				actualStickers.add(sticker);
			}
		}
		return actualStickers;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeString(identifier);
		dest.writeString(descargas);
		dest.writeString(name);
		dest.writeString(publisher);
		dest.writeString(tray_image_file);
		dest.writeString(publisherEmail);
		dest.writeString(publisherWebsite);
		dest.writeString(privacyPolicyWebsite);
		dest.writeString(licenseAgreementWebsite);
		dest.writeString(iosAppStoreLink);
		dest.writeString(totalSize);
		// The order of writes here must match the order of reads in the Parcel constructor
		// exactly.
		dest.writeTypedList(stickers);
		dest.writeLong(totalSize_local);
		dest.writeString(androidPlayStoreLink);
		dest.writeByte((byte) (isWhitelisted ? 1 : 0));
		dest.writeByte((byte) (isDefaultPack ? 1 : 0));
		dest.writeString(trayImageUri);
		// The Uri goes in as a Parcelable after the path string, so both forms survive the round
		// trip.
		dest.writeParcelable(trayImageUri_local, flags);
	}

	public String getName()
	{
		return name;
	}

	public String getDescargas()
	{
		return descargas;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public String getPublisher()
	{
		return publisher;
	}

	public void setPublisher(final String publisher)
	{
		this.publisher = publisher;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * Prefers the stored Uri and falls back to parsing the path string.
	 * Returns null only when trayImageUri is null.
	 */
	public Uri getTrayImageUri()
	{
		if (this.trayImageUri != null){
            if(this.trayImageUri_local==null){
                // Reached for packs built without a Uri, for example by the constructor that takes
                // a list and total size, where the string is "".
                return Uri.parse(this.trayImageUri);
            } else {
                return this.trayImageUri_local;
            }
		} else {
            return null;
        }
	}

	public String getTotalSize()
	{
		return totalSize;
	}

	public void setTotalSize(String totalSizeBytes)
	{
		this.totalSize = totalSizeBytes;
	}

	public void setDescargas(String descargas)
	{
		this.descargas = descargas;
	}

	@Override
	public String toString()
	{
		// mia and animatedStickerPack are not included in this text.
		return "StickerPack{" +
                "trayImageUri_local=" + trayImageUri_local +
                ", identifier='" + identifier + '\'' +
				", descargas='" + descargas + '\'' +
				", name='" + name + '\'' +
				", publisher='" + publisher + '\'' +
				", trayImageFile='" + tray_image_file + '\'' +
				", publisherEmail='" + publisherEmail + '\'' +
				", publisherWebsite='" + publisherWebsite + '\'' +
				", privacyPolicyWebsite='" + privacyPolicyWebsite + '\'' +
				", licenseAgreementWebsite='" + licenseAgreementWebsite + '\'' +
				", iosAppStoreLink='" + iosAppStoreLink + '\'' +
				", stickers=" + stickers +
				", totalSize_local=" + totalSize_local +
				", totalSize='" + totalSize + '\'' +
				", androidPlayStoreLink='" + androidPlayStoreLink + '\'' +
				", isWhitelisted=" + isWhitelisted +
				", isDefaultPack=" + isDefaultPack +
				'}';
	}

	/**
	 * Counts entries whose file name is non-null, so an empty file name is counted here but left
	 * out by getActualStickers; for example, names "a", "" and null give 2 here and 1 there.
	 */
	public int getnumero_stickers()
	{
		int numero_stickers=0;
		for (int i = 0; i < stickers.size(); i++)
		{
			if (stickers.get(i).getImageFileName()!=null)
			{
				numero_stickers++;
			}
		}
		return numero_stickers;
	}
}
