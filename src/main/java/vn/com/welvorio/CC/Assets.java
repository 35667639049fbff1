/*
 * Fills and clears a shared resource pool indexed by resource id. LoadResource reads the file name
 * at index i of k_strFileName and picks a loader from parts of that name. Images become Pixmaps,
 * some rescaled to fixed sizes for screen-size classes 4 and 5. Names containing .sprites become
 * FrameImage objects, snd_ names become sounds, and msc_ names become file descriptors.
 * FreeResource drops the ids that a screen's LoadingScript lists. Other code reads the pool
 * directly, so each slot must be loaded before use.
 */
package vn.com.welvorio.CC;

import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Pixmap;

public class Assets implements Cons {
	/**
	 * Uses the same index as k_strFileName. Slots stay null until LoadResource fills them and
	 * return to null in FreeResource. Download.GetBoard casts slot 2 to Pixmap, so that slot must
	 * hold an image.
	 */
	public static Object []pool = new Object[k_iRESOURCE_NUM];
	
	public static void LoadResource(int i){
			try {
				// Only the name picks the loader, and the checks run in order. A .png or .jpg name
				// is taken as an image even if it also contains snd_ or msc_. A name that matches
				// none of the checks leaves the slot as it was.
				String fileName = k_strFileName[i];
				//Load image
				if (fileName.contains(".png") || fileName.contains(".jpg")) {
					// Names containing com_ load from the img_large_size folder instead of the
					// asset path chosen by Game.
					if (fileName.contains("com_")) {
						pool[i] = Pixmap.newPixmap("img_large_size/" + fileName, Pixmap.PixmapFormat.ARGB4444);
					} else {		
						// For size class 4, each listed image is first decoded at its stored size
						// and then rescaled to a fixed pair of dimensions. For example, pieces.png
						// is rebuilt from the pair 72, 1008. Images not in the list fall through
						// to the plain load below.
						if (Game.s_iScreenSize == 4 && (fileName == "pieces.png"||fileName == "board.png"||fileName == "clock.png"||fileName == "capsize_piece.png"||fileName == "flip.png"
																	||fileName == "curr.png"||fileName == "pre.png"||fileName == "select.png"||fileName == "aim.png"
																	||fileName == "check_eff.png"||fileName == "game_title.png")) {
							Pixmap temp = Pixmap.newPixmap(Game.s_strAssetPath + fileName, Pixmap.PixmapFormat.ARGB4444);
							if (fileName == "pieces.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 72, 1008), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "board.png"){
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 720, 851), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "clock.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 285, 149), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "capsize_piece.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 92, 92), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "flip.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 92, 368), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "curr.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 86, 86), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "pre.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 55, 55), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "select.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 98, 784), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "aim.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 98, 196), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "check_eff.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 124, 496), Pixmap.PixmapFormat.ARGB4444);
							} else if (fileName == "game_title.png") {
								pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 720, 540), Pixmap.PixmapFormat.ARGB4444);
							}
							
						} else if (Game.s_iScreenSize == 5 && (fileName == "pieces.png"||fileName == "board.png"||fileName == "clock.png"||fileName == "capsize_piece.png"||fileName == "flip.png"
								||fileName == "curr.png"||fileName == "pre.png"||fileName == "select.png"||fileName == "aim.png"
								||fileName == "check_eff.png"||fileName == "game_title.png")) {
								// Size class 5 rescales the same set of images to larger fixed
								// pairs, for example pieces.png to 104, 1456 and board.png to
								// 1080, 1277.
								Pixmap temp = Pixmap.newPixmap(Game.s_strAssetPath + fileName, Pixmap.PixmapFormat.ARGB4444);
								if (fileName == "pieces.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 104, 1456), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "board.png"){
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 1080, 1277), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "clock.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 427, 224), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "capsize_piece.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 133, 133), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "flip.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 133, 532), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "curr.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 122, 122), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "pre.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 79, 79), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "select.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 144, 1152), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "aim.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 144, 288), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "check_eff.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 180, 720), Pixmap.PixmapFormat.ARGB4444);
								} else if (fileName == "game_title.png") {
									pool[i] = new Pixmap(Utils.getResizedBitmap(temp.bitmap, 1080, 810), Pixmap.PixmapFormat.ARGB4444);
								}
								
							} else {												
							// Any other image loads unscaled from Game's asset path.
							pool[i] = Pixmap.newPixmap(Game.s_strAssetPath + fileName, Pixmap.PixmapFormat.ARGB4444);
							}
					}
					//Load sprites, sounds and music
				} else if(fileName.contains(".sprites")){
					pool[i] = new FrameImage(Game.s_strAssetPath + fileName);
				} else if (fileName.contains("snd_")){
					pool[i] = Game.s_audio.newSound(fileName);
				} else if(fileName.contains("msc_")) {
					// Music is not decoded here. The slot holds the asset file descriptor opened
					// under snd/, for a player to use later.
					pool[i] = Game.s_assets.openFd("snd/"+fileName);
				}
				
				
			} catch (Exception e) {
				// A failure is only printed. The slot keeps its earlier content, which is null if
				// it was never loaded.
				e.printStackTrace();
			}
		
	}
			
		
	/**
	 * Clears exactly the ids that the screen's LoadingScript returns, so that list must match the
	 * ids loaded for the screen. A null screen does nothing.
	 */
	public static void FreeResource(SCREEN screen) {
		if (screen != null) {
			int []res_id = screen.LoadingScript();
			for (int i = 0; i < res_id.length; ++i) {
				pool[res_id[i]] = null;
			}
			// Requests a garbage collection right after the references are dropped.
			System.gc();
		}
	}
}
