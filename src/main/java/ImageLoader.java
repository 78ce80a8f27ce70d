/*
 * Holds shared static images and name tables, and loads two images on a background thread while
 * reporting progress to a canvas. startLoading runs loadImages on a new thread, and each
 * successful image load calls advanceProgress. That call bumps loadedCount and pushes a status
 * message and a repaint to the canvas. Other classes read and reset the static image fields
 * directly; PetCanvas, for example, sets infoBackground to null and reloads it later.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

class ImageLoader implements Runnable {
  
  static Image handImage    = null;  
  static Image boidsImage   = null;

  static Image[] brushImages = new Image[2];  
  static String[] brushNames = {"Brush","Shower"};
  static Image[] showerImages = new Image[2];

  static String[] toyNames = {"Balls","Alphabets","Duck","Truck","Dolls","Bowling",
  "Gansing","Teddy Bear","Table Tennis","Picnic"};
  static Image[] toyImages = new Image[2];

  static String[] foodNames = {"Strawberry", "Banana","Cheese","Donut","Ice Cream",
  "Hot Tea","Pop corn","Bread","Water Melon","Milk",
  "Hamburger","Cappucino","Sushi","Martini","Juice",
  "Rice","Sandwich","Muffin","Chicken","Wine"};
  static Image[] foodImages = new Image[2];
  
  static String[] sportNames = {"Running", "Tennis", "Swimming", "Surfing", "Marathon",
                                "Billiards", "Boxing", "Biking", "BasketBall", "BaseBall"};
  static Image[] sportImages = new Image[2];

  static String[] studyNames = {"Study","Writing"};
  static Image[][] activityImages = new Image[1][12];

  static Image[] backgroundImages = new Image[3];

  static Image infoBackground = null;

  /**
   * The constructor sets this to true before any image has been loaded.
   */
  static boolean loaded = false;
  /**
   * Static and shared by all instances; each constructor call resets it to zero.
   */
  static int loadedCount = 0;

  private GameCanvas canvas=null;

  static byte[] chunkOne = new byte[638];
  static byte[] chunkTwo = new byte[8216];
  static byte[] chunkThree = new byte[182];
  static byte[] chunkFour = new byte[418];

    public ImageLoader(GameCanvas canvas) {
        this.canvas = canvas;
        loaded = true;
        loadedCount = 0;
    }

    public void startLoading() {
        Thread thread = new Thread(this);
        thread.start();
    }
    
    public void run() {
        loadImages();
    }
    
    public static int percentLoaded() {
        // Progress is measured against two images: one loaded gives 50, two give 100.
        return (loadedCount * 100) / 2;
    }

    public void advanceProgress(){
        loadedCount++;
        
        // The test is >= rather than ==, so any extra call past two images still reports
        // completion.
        if(percentLoaded() >= 100){
            canvas.showMessage("complete!", percentLoaded());
        }else{
            canvas.showMessage("Loading " + percentLoaded() + "%", percentLoaded());
        }
        
        canvas.repaint();
        System.out.println("Percentage: " + percentLoaded());             
    }

    /**
     * If the first image fails, the second is never tried, progress stays at 0 and no message is
     * sent; a failure on the second leaves progress at 50.
     */
    synchronized public void loadImages() {       
        
        try {       
            boidsImage = Image.createImage("/I/boids.png");
            advanceProgress();
            handImage = Image.createImage("/I/hand.png");
            advanceProgress();

        } catch (IOException ioe) {
            System.out.println("Can't create image, " + ioe);
        }
    }

}
