/*
 * A Processing sketch that runs a 40 by 24 minesweeper board with 99 mines, plus a vertical bar
 * that sweeps across the columns and sounds a MIDI note for each flagged cell in the column it
 * reaches. Each frame, draw renders every panel, the reset button and the two counters. Once play
 * has started, it also advances a frame count that moves the bar every 5 frames and the seconds
 * every 20. mouseReleased maps the cursor to a cell and hands off to that panel, whose first left
 * click places the mines, computes the counts and flood-opens zero regions. The inner classes read
 * and write the applet's shared game state, and ResetButton's constructor builds the panels, so it
 * must run in setup before the first draw.
 */
import jp.aldefen.cmx.amusaj.sp.MidiEventSender;
import jp.aldefen.cmx.amusaj.sp.MidiOutputModule;
import jp.aldefen.cmx.filewrappers.SCCDataSet;
import jp.aldefen.cmx.filewrappers.SCCXMLWrapper;
import jp.aldefen.cmx.processing.CMXController;

import processing.core.PApplet;
import processing.core.PImage;

public class minesweeper_open extends PApplet {
  PImage open;
  PImage close;
  PImage bom;
  PImage flag;
  PImage Ropen;
  PImage Rclose;
  PImage Rflag;

  PImage mine1;
  PImage mine2;
  PImage mine3;

  /**
   * The grid is indexed [column][row] and sized by literals that match W and H; the entries stay
   * null until ResetButton.createNewGame fills them.
   */
  NumberPanel numberPanel[][]= new NumberPanel[40][24];
  ResetButton resetButton;

  int W=40;
  int H=24;
  /**
   * B is the mine count; the game is cleared when panelOpen reaches W*H-B = 40*24-99 = 861.
   */
  int B=99;

  /**
   * dx and dy are read together by the same index d, giving the eight neighbour offsets of a cell.
   */
  int dx[]= {
    0, -1, 1, 0, -1, -1, 1, 1
  };
  int dy[]= {
    -1, 0, 0, 1, -1, 1, -1, 1
  };

  boolean isFirstClick=true;
  boolean isGame=true;
  boolean isClear=false;
  int panelOpen=0;
  /**
   * Starts at B and drops by one per flag placed, so it shows mines minus flags and can go below
   * zero.
   */
  int flagCounter;

  int time=0;
  int second=0;

  sound2 s2;
  int selectX = 0;//バーが現在いる列
  CMXController cmx = CMXController.getInstance();
  /**
   * Assigned in the sound2 constructor and used by sound2.play.
   */
  MidiEventSender s;


  public void setup() {
    size(880, 620);
    frameRate(20);
    textAlign(CENTER, CENTER);
    imageMode(CENTER);

    //画像読み込み
    open=loadImage("open.png");
    close=loadImage("close.png");
    bom=loadImage("bom.png");
    flag=loadImage("flag.png");
    Ropen=loadImage("Ropen.png");
    Rclose=loadImage("Rclose.png");
    Rflag=loadImage("Rflag.png");
    mine1=loadImage("mine1.png");
    mine2=loadImage("mine2.png");
    mine3=loadImage("mine3.png");

    // This must come after size() because the button reads width and height, and before draw
    // because it creates the panels.
    resetButton=new ResetButton();
    s2= new sound2();
  }

  public void draw() {
    background(0xFF4040FF);

    //パネルの表示
    for (int i=0; i<W; i++) {
      for (int j=0; j<H; j++) {
        numberPanel[i][j].display();
      }
    }

    //リセットボタン
    resetButton.display();

    //フラッグカウンタと時間の表示
    fill(0);
    rectMode(CENTER);
    rect(width/10, height/20, 50, 30);    
    rect(width*9/10, height/20, 50, 30);
    fill(0xFFFF0000);
    textSize(20);
    text(flagCounter, width/10, height/20);
    text(second, width*9/10, height/20);

    //ゲームクリア判定
    if (panelOpen == W*H-B) {
      isClear=true;
    }

    // The clock and the bar only run from the first click until the game is lost or cleared.
    if (!isFirstClick && isGame && !isClear) {
      time++;
      //barMove メソッドを5フレームに1回呼び出し
      if (time%5==0) { 
        barMove();
      }

      //20フレームに1回secondが増える
      if (time==20) {
        second++;
        time=0;
      }
    }
  }

  //マウスボタンを離したときの判定
  public void mouseReleased() {
    if (isGame) {

      // Panel centres sit at 22*i+10 and 100+22*j, so a cell spans about 22 pixels starting near
      // x=-1 and y=89; for example, mouseX=50 and mouseY=100 give cell (2, 0). floor makes clicks
      // above y=90 negative so that the bounds check rejects them.
      int gridX = mouseX/22;
      int gridY = floor((mouseY-90)/22.0f);//リセットボタンより下にあるかを判定

      if (gridY >= 0 && gridX >= 0 && gridX < W && gridY < H) {
        numberPanel[gridX][gridY].mouseReleaseAction();
      }
    }
    // The reset button is tested even after a loss, so a new game can always be started.
    resetButton.mouseReleased();
  }

  public void stop() {
  }

  /**
   * number holds a panel's neighbouring mine count, and a set isRelease makes display run the
   * button's action.
   */
  abstract class Button {
    int x, y, w, h, number=0;
    boolean isRelease=false;
    abstract public void display();
  }

  class NumberPanel extends Button {
    int indexX, indexY;
    boolean isBom;//地雷が置かれているか
    boolean isFlag;//Flagが置かれているか
    boolean isOpen=false;
    boolean isBar=false;

    int[] numberColor = {
      0xff000000, 0xff0000ff, 0xff00ff00, 0xffff0000, 0xff000080, 0xffa52a2a, 0xff00ffff, 0xffffffff, 0xff808080
    };//黒、青、緑、赤、紺、茶色、水色、白、灰色

    NumberPanel (int indexX, int indexY) {
      this.indexX=indexX;
      this.indexY=indexY;
      // These are centre coordinates, because imageMode and textAlign are both CENTER.
      x=22*this.indexX+10;//パネルx座標
      y=100+22*this.indexY;//パネルy座標
      w=22;//パネル幅
      h=22;//パネル高さ
    }

    //パネルを表示する
    public void display() {
      rectMode(CORNER);

      if (isOpen) {           
        if (isBom)
          image(bom, x, y, w, h);
        else {
          if (isBar)
            image(Ropen, x, y, w, h);
          else
            image(open, x, y, w, h);

          if (number != 0) {
            fill(numberColor[number]);
            textSize(15);
            text(number, x, y);
          }
        }
      }

      else {
        if (isFlag) {
          if (isBar)
            image(Rflag, x, y, w, h);
          else
            image(flag, x, y, w, h);
        } else {
          if (isBar)
            image(Rclose, x, y, w, h);
          else
            image(close, x, y, w, h);
        }
      }

      //マウス左クリックが離されたときの判定
      if (isRelease) {
        mouseReleaseAction();
      }
    }


    //Bom(地雷)のセット
    public void setBom () {
      for (int i=0; i<B; i++) {
        int rndX, rndY;
        do {
          rndX=(int)random(W);
          rndY=(int)random(H);
        } 
        while (numberPanel[rndX][rndY].isBom || numberPanel[rndX][rndY].isOpen);
        numberPanel[rndX][rndY].isBom=true;
        numberPanel[rndX][rndY].number++;
      }
    }

    //数字(地雷のあるパネルの)をセット
    public void setNumber() {
      for (int x=0; x<W; x++) {
        for (int y=0; y<H; y++) {
          if (numberPanel[x][y].isBom)
            for (int d=0; d<8; d++) {
              int nx=x+dx[d];
              int ny=y+dy[d];
              if (nx >= 0 && ny >= 0 && nx < W && ny < H) numberPanel[nx][ny].number++;
            }
        }
      }
    }

    //周りの数字が0のパネルを開く
    public void searchIfNumberZero() {
      for (int d=0; d<8; d++) {
        int near_indexX=indexX+dx[d];
        int near_indexY=indexY+dy[d];

        //マップアウトのチェック、フラグやすでに開いているかは問わない
        if (near_indexX >= 0 && near_indexY >=0 && near_indexX < W && near_indexY < H) {
          //周りのパネルがオープンしていない
          if (!numberPanel[near_indexX][near_indexY].isOpen && !numberPanel[near_indexX][near_indexY].isFlag) {
            numberPanel[near_indexX][near_indexY].isOpen=true;
            panelOpen++;
            if (numberPanel[near_indexX][near_indexY].number==0) {
              numberPanel[near_indexX][near_indexY].searchIfNumberZero();
            }
          }
        }
      }
    }

    //周りのフラグが置いてあるパネルの個数を取得
    public int searchFlag() {
      int flagCount=0;
      for (int d=0; d<8; d++) {
        int near_indexX=indexX+dx[d];
        int near_indexY=indexY+dy[d];

        //マップアウトのチェック、フラグやすでに開いているかは問わない
        if (near_indexX >= 0 && near_indexY >=0 && near_indexX < W && near_indexY < H) {
          //周りのパネルにフラグが置いてある
          if (numberPanel[near_indexX][near_indexY].isFlag) {
            flagCount++;
          }
        }
      }
      return flagCount;
    }

    //周りのパネルをオープン
    public void openAroundPanel() {
      for (int d=0; d<8; d++) {
        int near_indexX=indexX+dx[d];
        int near_indexY=indexY+dy[d];

        //マップアウトのチェック、フラグやすでに開いているかは問わない
        if (near_indexX >= 0 && near_indexY >=0 && near_indexX < W && near_indexY < H) {
          //周りのパネルにフラグが置いていない、まだ開いていない
          if (!numberPanel[near_indexX][near_indexY].isFlag && !numberPanel[near_indexX][near_indexY].isOpen) {
            numberPanel[near_indexX][near_indexY].isOpen=true;
            panelOpen++;
            if (numberPanel[near_indexX][near_indexY].isBom)
              isGame=false;
            if (numberPanel[near_indexX][near_indexY].number==0) {
              numberPanel[near_indexX][near_indexY].searchIfNumberZero();
            }
          }
        }
      }
    }

    //マウス左の処理
    public void mouseReleaseAction() {
      if (mouseButton == LEFT) {
        //周りのフラグが数字と等しい時周りを開く
        if (isOpen && number == searchFlag()) {
          openAroundPanel();
        }
        //ゲーム開始時の処理
        if (!isFlag) {
          // The panel is opened and counted before setBom so that it is skipped as a mine site;
          // setBom must also run before setNumber, which reads isBom.
          if (isFirstClick) { 
            isOpen=true;
            panelOpen++;
            setBom();
            setNumber();
            if (number==0) {
              searchIfNumberZero();
            }
            isFirstClick=false;
          }
          //2回目以降の処理
          else {
            //すでに開いているパネルは数えない
            if (!isOpen)
              panelOpen++;
            isOpen=true;
            //数字が0のときすべて開放
            if (number==0)
              searchIfNumberZero();
            //Bomのチェック
            if (isBom)
              isGame=false;
          }
        }
      }
      //マウス右の処理
      else if (mouseButton==RIGHT) {
        // Flags can be toggled only on closed panels, and each toggle moves flagCounter in the
        // opposite direction.
        if (!isOpen) {
          if (isFlag) {
            isFlag=false;
            flagCounter++;
          } else {
            isFlag=true;
            flagCounter--;
          }
        }
      }
      isRelease=false;
    }
  }

  class ResetButton extends Button {

    /**
     * The button sits at the top centre and starts the first game, so every panel exists once
     * construction finishes.
     */
    ResetButton() {
      x=width/2;
      y=height/20;
      w=60;
      h=60;
      createNewGame();
    }

    public void display() {
      if (isGame) {
        if (!isClear)
          image(mine1, x, y, w, h);
        else
          image(mine2, x, y, w, h);
      }  
      else
        image(mine3, x, y, w, h);
      if (isRelease) {
        createNewGame();
        isRelease=false;
      }
    }

    /**
     * Resets all shared state and replaces every panel, which drops the old mines, flags, numbers
     * and bar marks.
     */
    public void createNewGame() {
      isGame=true;
      isFirstClick=true;
      flagCounter=B;
      time=0;
      second=0;
      panelOpen=0;
      selectX = 0;
      isClear=false;
      for (int i=0; i<W; i++) {
        for (int j=0; j<H; j++) {
          numberPanel[i][j]=new NumberPanel(i, j);
        }
      }
    }

    public void mouseReleased() {
      // A strict hit test against the 60 by 60 square centred on x, y.
      if (mouseX < x+w/2 && mouseX > x-w/2 && mouseY < y+h/2 && mouseY > y-h/2) {
        createNewGame();
      }
    }
  }


  /**
   * Moves the bar one column, wrapping from 39 to 0, and clears the previous column, which is W-1
   * when the bar sits at 0. Each flagged cell in the new column sends note i+60, so row 0 sounds
   * 60 and row 23 sounds 83.
   */
  public void barMove() {
    selectX++;
    if (selectX == W) {
      selectX = 0;
    }
    for (int i = 0; i < H; i++) {
      if (selectX-1 < 0)
        numberPanel[W-1][i].isBar = false;
      else
        numberPanel[selectX-1][i].isBar = false;

      numberPanel[selectX][i].isBar = true;
      if (numberPanel[selectX][i].isFlag) {
        s2.play(i+60);
      }
    }
  }

  /**
   * write adds one part holding one note and converts the data set to a wrapper; play loads and
   * plays that wrapper, so it needs a successful write first, because scc2 is only assigned there.
   */
  class sound
  {
    CMXController cmx = CMXController.getInstance();
    SCCDataSet scc = new SCCDataSet(480);
    SCCXMLWrapper scc2;
    public void write(int program, int note)    
    {  
      try {
        scc.addPart(0, 1, program, 100).
          addNoteElement(1, 5, note, 100, 0);//SCC書き込み
        scc2 = scc.toWrapper();//SCCXMLWrapperに変換
      }
      catch (Exception exc) {
        println("Error");
      }
    } 

    public void play()
    {
      cmx.smfread(scc2);//SCCファイルを読み込む
      cmx.playMusic();//SCCファイルを演奏
    }
  }


  class sound2
  {
    /**
     * Creates a sender and a MIDI output, connects the sender's port 0 to the output's port 0,
     * starts processing, and stores the sender in the applet field s.
     */
    sound2(){
      s= cmx.createMidiEventSender();
      MidiOutputModule midiOut = cmx.createMidiOut();
      cmx.addSPModule(s);
      cmx.addSPModule(midiOut);
      cmx.connect(s, 0, midiOut, 0);
      cmx.startSP();
    }

    public void play(int note) {
      s.sendNoteOn(0,0,note, 100);//指定された音で音を鳴らす
    }
  } 

  public static void main(String[] args) {
    // Launches the sketch by its class name and appends any command-line arguments.
    String[] appletArgs = {"minesweeper_open"};
    if (args != null)
      PApplet.main(concat(appletArgs, args));
    else
      PApplet.main(appletArgs);
  }
}
