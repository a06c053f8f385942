/*
 * Runs an animated reaction-diffusion simulation of five chemicals on a 144 by 144 torus and draws
 * it as an applet, tiling the same image four across and three down. init builds a tan color map
 * and a MemoryImageSource over a shared byte array, then sets every cell to a uniform equilibrium.
 * start launches a thread whose run loop adds mouse seeds, calls updatePixels and repaints;
 * updatePixels renders one chosen grid into the bytes, then advances the chemistry one step. Mouse
 * handlers raise the seeds grid, which multiplies A's autocatalysis, and keys pick the displayed
 * grid or reset the state. All grids and mouse fields are static and shared between the animation
 * thread and the event handlers.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

public class Chemicals extends Applet implements Runnable {

  /**
   * Non-null while an animation thread should run; run loops on this and stop clears it.
   */
  Thread animThread = null;
  /**
   * Set by stop; when true, run skips its frame sleep and goes on to release the grids and end.
   */
  boolean dieThread;
  private int frameRate = 30;

  /* image canvas */
  private Image canvasImage;

  /**
   * paint draws the tiled image only while this is true, otherwise a black rectangle and a status
   * message.
   */
  private static boolean okay=true;
  /**
   * Frame pacing in milliseconds: run always sleeps mandatorySleepTime, then sleeps whatever
   * remains of availableTimePerFrame counted from the frame start.
   */
  private final static int mandatorySleepTime=6;
  private final static int availableTimePerFrame=20;

  /* tiling image */
private final static String
  creditParam = "credit";
private static String
  creditValue;
/**
 * The 144 by 144 canvas is tiled xrepeats by yrepeats, giving a 576 by 432 applet.
 */
private final static int
  canvasImageLeft = 0,
  canvasImageTop = 0,
  canvasImageWidth = 144,
  canvasImageHeight = 144,
  canvasImageRight = canvasImageLeft + canvasImageWidth,
  canvasImageBottom = canvasImageTop + canvasImageHeight,
  xrepeats = 4,
  yrepeats = 3,
  appWidth = xrepeats * canvasImageWidth,
  appHeight = yrepeats * canvasImageHeight;

  /* mouse information */
  private  static boolean theMouseDown = false;
  /**
   * Last two mouse positions in applet coordinates; run seeds continuously only while they are
   * equal and the button is down.
   */
  private  static  int prevx, prevy, newx, newy;
  
  /* grid information */
  private static int squareSize, xSquares, ySquares;

  /* image information */
  private static IndexColorModel myColorModel;
  private static MemoryImageSource mis;
  /**
   * One palette index per canvas pixel, read by mis on each newPixels call; show overwrites it in
   * place.
   */
  private static byte pixels[];
  private static int sourcePixels[];
  private static int nPixels; 

  /* chemical stuff */
  private static int xsize = canvasImageWidth;
  private static int ysize = canvasImageHeight;
  private static int interval = 1;
  private static int value_switch = 9;
  /**
   * Grid side; it must be at least xsize and ysize, and bresenhamDrawLine wraps coordinates by it.
   */
  private static int MAX = 144;
  private static float seedSize = 5.0F;

  /**
   * Current concentrations, indexed [row][column] as show displays them.
   */
  private static float [][] chemA = new float[MAX][MAX];
  private static float [][] chemB = new float[MAX][MAX];
  private static float [][] chemC = new float[MAX][MAX];
  private static float [][] chemD = new float[MAX][MAX];
  private static float [][] chemE = new float[MAX][MAX];

  /**
   * Per-step changes computed by react_and_diffuse from the old concentrations before any are
   * applied; cases 6 to 10 of updatePixels display them.
   */
  private static float [][] deltaA = new float[MAX][MAX];
  private static float [][] deltaB = new float[MAX][MAX];
  private static float [][] deltaC = new float[MAX][MAX];
  private static float [][] deltaD = new float[MAX][MAX];
  private static float [][] deltaE = new float[MAX][MAX];

  /**
   * Per-cell multiplier on A's autocatalysis, reset to 1 by semi_equilibria and raised by mouse
   * input.
   */
  private static float [][] seeds = new float[MAX][MAX];

  /* NB rateA etc aren't functions of x and y. */
  private static float rateA, rateB, rateC; /* specific reaction rates. */
  private static float diffA, diffD; /* diffusion rates */
  /**
   * Precomputed so the centre term of diff*(four neighbours minus four times the cell) folds into
   * one coefficient.
   */
  private static float fourDiffA, fourDiffD; /* template is four times diffusion. */

  private static float arand; /* randomization amplitude (unused) */

  /**
   * Euler step size applied to every delta.
   */
  private static float speed = 1.0F;
  private static int k = 0;

  public void start()
   {
      dieThread=false;
      requestFocus(); /* keyboard actions are used too */
      // Only one animation thread is created; calling start while it runs leaves it alone.
      if (animThread == null) {
	 animThread = new Thread(this);
	 animThread.start();
      }
   }

public void stop()
{
   // Paints a final frame before the thread is halted.
   update();
   dieThread=true;
   if(animThread!=null) {
      animThread.stop();
      animThread=null;
   }
}

public void destroy()
{
}

public void update()
{
   paint(getGraphics());
}

public void update(Graphics g)
{
   paint(g); /* needed to paint without flashing */
}

public void init()
{
  int i, index;
  
  authenticate();

  resize(appWidth, appHeight);

  canvasImage = createImage(canvasImageWidth, canvasImageHeight);
  
  /* create color map, running from black to light tan. */
	
  byte redtable[] = new byte[256];
  byte greentable[] = new byte[256];
  byte bluetable[] = new byte[256];
  
  // Each channel rises from 0 at index 0; index 128 (t = 0.5) gives about red 207, green 102, blue
  // 101, and index 255 about 255, 203, 153, so higher values look lighter. Values above 127 wrap
  // to negative bytes, but IndexColorModel reads them as unsigned.
  for( index = 0; index < 256; index++){
    final float t = index/256.0F;
    redtable[index] = (byte) Math.round(255.0 * Math.pow(t, 0.3));
    greentable[index] = (byte) Math.round(t * 204.0F);
    bluetable[index] = (byte) Math.round(Math.pow(t, 0.6) * 153.0);
}
  
  myColorModel = new IndexColorModel (8, 256, redtable, greentable, bluetable);
  
  nPixels = canvasImageWidth * canvasImageHeight;
  pixels = new byte[nPixels];
  for (i = 0; i < nPixels; i++) pixels[i] = 0;
  // Scan width equals the canvas width, so the pixel at row r, column c lives at index r*144 + c.
  mis = new MemoryImageSource(canvasImageWidth, canvasImageHeight,myColorModel, pixels, 0, canvasImageWidth);
  // Animated mode lets later newPixels calls push changes in the same array to the image.
  mis.setAnimated(true);
  // Replaces the blank image made above with one backed by pixels.
  canvasImage = createImage(mis);
  
  // Sets the rates and fills the grids with equilibrium values, so the first frame shows uniform
  // fields.
  do_stripes();
  prevx=prevy=newx=newy=0;
}

private void authenticate()
{
   okay = true;
}

/**
 * Shares the applet's lock with updatePixels and show, so drawing calls are not issued while those
 * methods hold it.
 */
public synchronized void paint (Graphics g)
   {
   int i,j;
   if (okay)
      {
      try
         {
         for (i=0; i<yrepeats; i++)
            {
            for (j=0; j<xrepeats; j++)
               g.drawImage(canvasImage, canvasImageLeft + j*canvasImageWidth, canvasImageTop + i * canvasImageHeight , this);
            }      
         } 
      catch (NullPointerException n)
         {
         System.out.println("error:  " + n.getMessage());
         }
      }
   else
      {
      try
         {
         g.setColor(Color.black);
         g.fillRect(0, 0, appWidth, appHeight);
         } 
      catch (NullPointerException n)
         {
         System.out.println("error:  " + n.getMessage());
         }
      getAppletContext().showStatus(creditValue);
      }
   }

  
  /* wave test pattern; not called */
  private   synchronized void updatePixelsBogus()
{
   int i, j; /* x and y of grid location */
   int p; /* pixel location */
   int a, r, g, b; /* alpha, red, green, blue */
   int xx, yy;
   final double period = 81.16902097686662; /* about 255 / pi */

   for (j = 0; j < canvasImageHeight; j++)
   {
     for (i = 0; i < canvasImageWidth; i++)
     {
       p = j * canvasImageWidth + i;
       a = 255;
       a = a << 24;

       xx = (int)(127*Math.cos(i/period) + 127);
       yy = (int)(127*Math.sin(j/period) + 127);
       r = (xx + (int)(127*Math.sin(k/5.0) + 127) + yy)/3;
       g = b = r;


       r = (r << 16) | a;
       g = (g << 8);
       pixels[p] = (byte) (r | g | b);
     }
   }

   // Send the new pixels to the offscreen graphics
   mis.newPixels(0,0,canvasImageWidth,canvasImageHeight);
}
  
/**
 * Sets the reaction and diffusion constants, giving fourDiffA = 0.036 and fourDiffD = 0.8, then
 * resets every grid through semi_equilibria.
 */
private void do_stripes(){
  rateA = 0.04F;
  rateB = 0.06F;
  rateC = 0.04F;
 
  diffA  = 0.009F;
  diffD = 0.2F;
  fourDiffA = 4.0F * diffA;
  fourDiffD = 4.0F * diffD;
  arand = 0.02F;
  semi_equilibria();
}

/**
 * Renders the grid chosen by value_switch before advancing the simulation, so each frame shows the
 * state from before this step: 1 to 5 are chemicals, 6 to 10 deltas, 11 seeds, and other values
 * leave the pixels unchanged.
 */
private synchronized void updatePixels()
{
    switch (value_switch)
      {
      case 1:
         show(chemA);
         break;
      case 2:
         show(chemB);
         break;
      case 3:
         show(chemC);
         break;
      case 4:
         show(chemD);
         break;
      case 5:
         show(chemE);
         break;
      case 6:
         show(deltaA);
         break;
      case 7:
         show(deltaB);
         break;
      case 8:
         show(deltaC);
         break;
      case 9:
         show(deltaD);
         break;
      case 10:
         show(deltaE);
         break;
      case 11:
         show(seeds);
         break;
      default:
         break;
      }

      react_and_diffuse();
      k++;
}


/**
 * One explicit Euler step on a torus. The first pass computes every delta from unchanged
 * concentrations, and the second adds speed times delta. Keeping the passes apart stops a cell's
 * update from seeing neighbours already updated in the same step.
 */
private synchronized void react_and_diffuse(){
  int i, j ; /* index for cell */
  float b;
  int ileft, iright; /* left and right neighbor indexes */
  int jpred, jsucc; /* predecessor and successor indexes */
  float a, c;
  float  sumA, sumB, sumD, sumE;
  float autocatalysisRate;

  /* TORUS BOUNDARY */
  /* initialize left and right neighbor indexes */
  int imax = xsize-1;
  int jmax = ysize-1;


  // Each i splits into a j = 0 case, an inner loop and a j = jmax case, so the wrap-around
  // neighbours are set without a modulo per cell.
  for (i = 0 ; i < xsize; i++){

    /* compute constants appropriate for this i */
    b = -rateB;
    // D and E decay at rateC and diffuse; with the current constants c = -0.04 - 0.8 = -0.84.
    c = -rateC - fourDiffD;
    /* left and right neighbors */
    if (i == 0){
      ileft = imax; /* torroidal boundary */
    }
    else{
      ileft = i - 1;
    }
    if (i == imax){
      iright = 0; /* torroidal boundary */
    }
    else{
      iright = i+1;
    }

    /*-------- j = 0 --------*/
    j = 0;
    // Same rate for every cell; per-cell variation enters through seeds.
    autocatalysisRate = 0.01F;

    jpred = jmax; /* torroidal boundary */
    jsucc = j + 1;
    // Decay plus the diffusion centre weight: -0.04 - 0.036 = -0.076 with the current constants.
    a = -rateA - fourDiffA;
    {
    float tmpAij = chemA[i][j];
    float tmpChemBij = chemB[i][j];
    float tmpChemCij = chemC[i][j];
    float tmpChemDij = chemD[i][j];
    float tmpChemEij = chemE[i][j];

    // A's production grows with A squared times E, scaled by the seed, and B's with B squared
    // times D. Both feed C, and the A and B deltas divide by C, so a cell's C must stay nonzero.
    float autocatalysisA = autocatalysisRate * tmpAij * tmpAij
                     * tmpChemEij * seeds[i][j];
    float autocatalysisB = autocatalysisRate * tmpChemBij * tmpChemBij
                     * tmpChemDij;
    sumA = chemA[i][jpred] + chemA[i][jsucc] + chemA[ileft ][j] + chemA[iright][j];
    sumB = chemB[i][jpred] + chemB[i][jsucc] + chemB[ileft ][j] + chemB[iright][j];
    sumD = chemD[i][jpred] + chemD[i][jsucc] + chemD[ileft ][j] + chemD[iright][j];
    sumE = chemE[i][jpred] + chemE[i][jsucc] + chemE[ileft ][j] + chemE[iright][j];
    // diffA*sumA together with the -fourDiffA inside a gives diffA times the discrete Laplacian
    // (four neighbours minus four times the centre).
    deltaA[i][j] = tmpAij * a + diffA * sumA + autocatalysisA / tmpChemCij;
    deltaB[i][j] = tmpChemBij * a + diffA * sumB + autocatalysisB / tmpChemCij;
    deltaC[i][j] = tmpChemCij * b + autocatalysisA + autocatalysisB;
    // D is made from A and E from B at rateC, and both diffuse at the faster diffD.
    deltaD[i][j] = tmpChemDij * c + diffD * sumD + rateC * tmpAij;
    deltaE[i][j] = tmpChemEij * c + diffD * sumE + rateC * tmpChemBij;
    }
    // Carries the current row forward as the predecessor of the next j.
    jpred = j;

    /*-------- j = INNER --------*/
    for (j=1; j < jmax; j++){

      jsucc = j + 1;
      final float tmpAij = chemA[i][j];
      final float tmpChemBij = chemB[i][j];
      final float tmpChemCij = chemC[i][j];
      final float tmpChemDij = chemD[i][j];
      final float tmpChemEij = chemE[i][j];
      final float autocatalysisA = autocatalysisRate * tmpAij * tmpAij * tmpChemEij * seeds[i][j];
      final float autocatalysisB = autocatalysisRate * tmpChemBij * tmpChemBij * tmpChemDij;
      sumA = chemA[i][jpred] + chemA[i][jsucc] + chemA[ileft ][j] + chemA[iright][j];
      sumB = chemB[i][jpred] + chemB[i][jsucc] + chemB[ileft ][j] + chemB[iright][j];
      sumD = chemD[i][jpred] + chemD[i][jsucc] + chemD[ileft ][j] + chemD[iright][j];
      sumE = chemE[i][jpred] + chemE[i][jsucc] + chemE[ileft ][j] + chemE[iright][j];
      deltaA[i][j] = tmpAij * a + diffA * sumA + autocatalysisA / tmpChemCij;
      deltaB[i][j] = tmpChemBij * a + diffA * sumB + autocatalysisB / tmpChemCij;
      deltaC[i][j] = tmpChemCij * b + autocatalysisA + autocatalysisB;
      deltaD[i][j] = tmpChemDij * c + diffD * sumD + rateC * tmpAij;
      deltaE[i][j] = tmpChemEij * c + diffD * sumE + rateC * tmpChemBij;
      jpred = j;
    }/* for j */

    /*-------- j = ysize - 1 = jmax --------*/
    j = jmax;
    // Wraps to row 0 as the successor, closing the torus.
    jsucc = 0;

    final float tmpAij = chemA[i][j];
    final float tmpChemBij = chemB[i][j];
    final float tmpChemCij = chemC[i][j];
    final float tmpChemDij = chemD[i][j];
    final float tmpChemEij = chemE[i][j];

    final float autocatalysisA = autocatalysisRate * tmpAij * tmpAij * tmpChemEij * seeds[i][j];
    final float autocatalysisB = autocatalysisRate * tmpChemBij * tmpChemBij * tmpChemDij;
    sumA = chemA[i][jpred] + chemA[i][jsucc] + chemA[ileft ][j] + chemA[iright][j];
    sumB = chemB[i][jpred] + chemB[i][jsucc] + chemB[ileft ][j] + chemB[iright][j];
    sumD = chemD[i][jpred] + chemD[i][jsucc] + chemD[ileft ][j] + chemD[iright][j];
    sumE = chemE[i][jpred] + chemE[i][jsucc] + chemE[ileft ][j] + chemE[iright][j];
    deltaA[i][j] = tmpAij * a + diffA * sumA + autocatalysisA / tmpChemCij;
    deltaB[i][j] = tmpChemBij * a + diffA * sumB + autocatalysisB / tmpChemCij;
    deltaC[i][j] = tmpChemCij * b + autocatalysisA + autocatalysisB;
    deltaD[i][j] = tmpChemDij * c + diffD * sumD + rateC * tmpAij;
    deltaE[i][j] = tmpChemEij * c + diffD * sumE + rateC * tmpChemBij;
  }/* for i */

  /* apply the increments */
  for (i = 0; i < xsize; i++)
  { for (j = 0; j < ysize; j++)
    {
      chemA[i][j] += speed * deltaA[i][j];
      chemB[i][j] += speed * deltaB[i][j];
      chemC[i][j] += speed * deltaC[i][j];
      chemD[i][j] += speed * deltaD[i][j];
      chemE[i][j] += speed * deltaE[i][j];
    }
  }
}

private void semi_equilibria()
  {
  float aeq, beq, ceq, deq, eeq;

  // With rateA 0.04 and rateB 0.06, aeq = 0.75 and ceq = 0.02 * 0.421875 / 0.06 = 0.140625; B, D
  // and E start at the same value as A.
  aeq = rateB / (2.0F * rateA);
  beq = aeq;
  ceq = 0.02F * aeq * aeq * aeq / rateB;
  deq = aeq;
  eeq = aeq;
  for (int i = 0; i < xsize; i++)
  {
    for (int j = 0; j < ysize; j++)
    {
      chemA[i][j] = aeq;
      chemB[i][j] = beq;
      chemC[i][j] = ceq;
      chemD[i][j] = deq;
      chemE[i][j] = eeq;
      // Clears any mouse seeding.
      seeds[i][j] = 1.0F;
    }
  }
}

private float frand(float lo, float hi)
{
  return((float)(lo + Math.random() * (hi - lo)));
}

/**
 * Rescales the grid linearly so its minimum maps to palette index 0 and its maximum toward 255.
 */
private synchronized void show(float [][] array)
  {
  int i, j;
  int offset;
  int i1, i2;
  float fmin, fmax, f;

  fmin = Float.MAX_VALUE;
  fmax = Float.MIN_VALUE;

  for (i = 0; i < xsize; i++)
  {
    for (j = 0; j < ysize; j++)
    {
      f = array[i][j];
      if (f < fmin) { fmin = f; }
      else { if (f > fmax) { fmax = f; } }
    }
  }

  /* avoid dividing by zero */
  if (fmin == fmax)
  {
    fmin = fmax - 1.0F;
    fmax = fmin + 2.0F;
  }

  offset = 0;
  // Example: a range of 0.5 to 1.5 gives scale 255, so a value of 1.0 becomes index 127 after
  // truncation.
  float scale = 255.0F / (fmax - fmin);
  for (i1 = 0; i1 < xsize; i1++)
  {
    for (i2 = 0; i2 < ysize; i2++)
    {
      // The first array index selects the image row and the second the column, matching the
      // seeds[y][x] writes in the mouse handlers.
      pixels[offset++] = (byte)(((array[i1][i2]-fmin) * scale));
    }
  }
    /* Send the new pixels to the offscreen canvasImage. */
  mis.newPixels(0,0,canvasImageWidth,canvasImageHeight);
}

 public void run() {
    long time;

    while(animThread!=null) {
      time=System.currentTimeMillis();
      // mouseDown sets the previous and new positions equal, while a moving drag makes them
      // differ. This adds seedSize per frame at the press point until a drag moves it or the
      // button is released.
      if(theMouseDown && prevx == newx && prevy == newy) {
	/* keep seeding while the mouse is held still */
	int xseed = Math.floorMod(newx, canvasImageWidth);
	int yseed = Math.floorMod(newy, canvasImageHeight);
	seeds[yseed][xseed] += seedSize;
      }
      updatePixels();
      update();

      try {
      if(!dieThread) {
	 try{Thread.sleep(mandatorySleepTime);}
	 catch(InterruptedException e){}
	 // Example: work taking 8 ms plus the 6 ms sleep leaves 20 - 14 = 6 ms more to sleep, and a
	 // frame over 20 ms skips the second sleep.
	 int remainingTime= (int)(availableTimePerFrame -
	    (System.currentTimeMillis()-time));
	 if(remainingTime>0)
	    try{Thread.sleep(remainingTime);}
	    catch(InterruptedException e){}
	 // Goes to the next frame; the shutdown code below runs only once dieThread is set.
	 continue;
      }
      if(animThread==null)
	 continue;
      animThread.stop();
      animThread=null;
      // Releases the grids after the thread is stopped; the loop then breaks.
      chemA = chemB = chemC = chemD = chemE = null;
      deltaA = deltaB = deltaC = deltaD = deltaE = null;
    } catch (Exception e) {
    }
    break;
  }
}

/**
 * Returns false, so no action event is treated as handled.
 */
public boolean action(Event e, Object o) {

return false;
}
  
public synchronized boolean mouseDown(Event e, int x, int y) {
	  theMouseDown = true;
	  prevx = x;
	  prevy = y;
	  newx = x;
          newy = y;
	  // % maps a press in any tile to the canvas; for example, x = 300 gives 12.
	  int i = x % canvasImageWidth;
	  int j = y % canvasImageHeight;
	  seeds[j][i] += seedSize; 
      return true;
    }

public boolean mouseDrag(Event e, int newX, int newY) {
	  // Shifting the stored positions makes the seeded segment run from the last point to the new
	  // one.
	  prevx = newx;
	  prevy = newy;
	  newx = newX;
	  newy = newY;
          bresenhamDrawLine(prevx, prevy, newx, newy); 
          return true;
	}
  
  /**
   * Walks integer cells from (x0, y0) toward (x1, y1), one unit per step along the longer axis,
   * adding seedSize + f to each visited cell, where f is the natural log of the segment length.
   * The end point itself is not visited, and a zero-length segment seeds nothing.
   */
  void bresenhamDrawLine(int x0, int y0, int x1, int y1)
  {
    int dx, dy, sx, sy, p2dx, p2dy;
    int x, y, e;
    float f;
    x = x0;
    y = y0;
    e = 0;
    dx = x1-x0;
    dy = y1-y0;
    sx = 1;
    sy = 1;
     
    // Example: dx = 3 and dy = 4 give ln(25)/2 = ln 5, about 1.61, so longer drag steps deposit
    // more per cell.
    f = (float)(Math.log(dx*dx+dy*dy)/2.0F);
    if (dx<0){
      sx = -1;
      dx = -dx;
    }
    if (dy<0){
      sy = -1;
      dy = -dy;
    }
    
    // Shallow lines step in x and move y when the error, growing by 2*dy per step, exceeds dx;
    // steep lines swap the roles.
    if (dy <= dx) {
      p2dx = 2*dx; 
      p2dy = 2*dy;
      while (x != x1) {
        // floorMod by MAX wraps both negative and tile-spanning coordinates into the grid.
        seeds[Math.floorMod(y,MAX)][Math.floorMod(x,MAX)] += seedSize + f;
        x += sx;
        e += p2dy;
        if (e > dx){
          y += sy;
          e -= p2dx;
        }
      }
    }
    else {
      p2dy = 2*dy; 
      p2dx = 2*dx;
      while (y != y1) {
        seeds[Math.floorMod(y,MAX)][Math.floorMod(x,MAX)] += seedSize + f;
        y += sy;
        e += p2dx;
        if (e > dy){
          x += sx;
          e -= p2dy;
        }
      }
    }

    return;
}
  
public boolean mouseMove(Event e, int x, int y) {
    // Moving without the button stops the continuous seeding in run.
    theMouseDown=false;
    return true;
}           

public boolean mouseUp(Event e, int x, int y) {
	  theMouseDown=false;
	    // The release point becomes the new position, so it generally differs from the previous
	    // one afterwards.
	    newx = x;
	  newy = y;
	return true;
    }
     
public synchronized boolean keyDown(Event e, int key) {
	  switch(key) {
	    
	  // Enter toggles the display between deltaD (9) and chemA (1); from any other view it returns
	  // to 9.
	  case '\r':
	  case '\n':
          if(value_switch == 9){
            value_switch = 1;
          }
	  else if(value_switch == 1) {
            value_switch = 9;
	  } else {
            value_switch = 9;
	  }
          break;

	  case ' ':
          // Space resets all concentrations and seeds to equilibrium.
          semi_equilibria();
          break;
	    
	  case 'a':
          // 'a' shows the seeds grid.
          value_switch = 11;
          break;

	  default:
	    break;
	  }
	  
          // Every key counts as handled, including unmatched ones.
          return true;
    }
  
}
