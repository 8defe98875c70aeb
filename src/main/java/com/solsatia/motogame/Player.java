/*
 * Runs the rider's bike simulation and the race music. loadLevel takes a row of levelTable and a
 * sprite strip, then reset puts the bike at the start. Each tick, handleKeys turns key bits into
 * steering and boost, and update changes gauge depending on whether the bike is on the road and
 * steering. updatePhysics then derives speed from gauge and moves the bike sideways. It also
 * shifts the gaps to the rivals in the shared Bike instance, updates rank, and walks the
 * RoadRenderer.roadCurve segments with fixed-point progress. The music part wraps one media Player
 * and restarts looping track 0 when it reaches its end.
 */
package com.solsatia.motogame;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;

/**
 * Singleton that holds the bike's speed gauge, steering, rank and lap state, and the music
 * player. It listens to its own player so it can restart looping music.
 */
public class Player implements PlayerListener {
    /**
     * Built when the class loads, so the field initializers below fetch the RoadRenderer and Bike
     * instances at that moment.
     */
    private static Player instance = new Player();
    
    RoadRenderer track = RoadRenderer.getInstance();
    Bike bikes = Bike.getInstance();
    
    //对应[速度上限/加速度(步长)/转向步长/可吃加速包次数]
    private static short[][] levelTable = {
    	    {160, 45, 12, 1},
    	    {190, 50, 12, 2},
    	    {210, 55, 12, 3},
    	    {230, 60, 12, 4},
    	    {250, 65, 12, 5},
    };
    
    short speedLimit;
    short accelStep;
    short steerStep;
    short boostCount;
    
    //加速包
    short boostBonus = 20;
    /**
     * update counts boostTimer up once per tick and ends the boost in the tick where the timer
     * reaches 141.
     */
    short boostDuration = 14*10;
    short boostTimer;
    short boostsLeft;
    boolean boosting;

    //速度
    short currentSpeed;
    short speedOffset;  
    short tickSpeed;  //变量"currentSpeed"的一半加25
    short comboLevel;
    short aimBias;
    short gearSpeed;//路段内实际前进速度
    //油量
    static final short MARGIN=20;
    /**
     * currentSpeed is gauge divided by MARGIN, so level 0's gaugeMax of 3200 gives a top speed of
     * 160.
     */
    short   gauge;     //储存当前油量
    short   gaugeMax;    //最大储油量
    private  short  baseGauge=30;
    private  short   gaugeFloor=(short)(baseGauge*MARGIN);    //储油量下限=30*20=600
    private   short   steerSpeedLimit=0x78;
    private   short   gaugeCeiling =(short)(steerSpeedLimit*MARGIN);//储油量上限=120*20=2400
    private   short  highSpeedThreshold; //高速判定阈值
    private   int   highSpeedTicks;//高速行使的时间
    private    short highSpeedLimit=250;//高速行使的时间限制
    
    short position; //x
    short phase=0;//场景（路段）状态=0直路,=1转弯
    static short currentSegment=0;//当前路段索引
    short trackTarget;   //直路长度
    short distance;  
    short segmentLength; //路段长度
    short segmentRemaining; //路段剩余长度
    //定点小数部分
    int   fraction=0;
    final short   fixedBits =14;
    /**
     * 2^14 - 1 = 16383, which keeps the 14 fractional bits that carry curve progress from one tick
     * to the next.
     */
    final int   fractionMask =track.pow(2, fixedBits)-1;
    short   steer =0;  //方向 -2:-1:0:1:2  
    /**
     * This is reset to 0 on each change and incremented before its positive test, so each steering
     * call moves steer by at most one step.
     */
    int   steerCooldown =0; //转向计数
    final private short zeroOffset=0;
    private short recoverRate=150;
    private int levelIndex;
    int   rank;//当前关卡段
    int   lap;
    final int   maxMisses=3;
    
    private  Image  spriteSheet;
    private Image fireImage;
    private short animFrame=0;
        
    boolean  noOut;
    boolean  noCollide;
    boolean  firstGet;
    boolean  highSpeedKept ;
    boolean  outOfBounds;
    short  collisionDistance =8;
    byte  edgeMargin =13;
    byte  cutoff=90;
    
    /**
     * Resource path and MIME type come in pairs: track n uses entries 2n and 2n+1, so track 0 is
     * the background music and track 1 is the second tune.
     */
    String[] mediaSources= {
        "/bgm.mid",  "audio/midi", 
        "/ok.mid","audio/midi"
    };
    InputStream[] streams= new InputStream[mediaSources.length];
    
    javax.microedition.media.Player player = null;
    
    /**
     * -1 means no track is loaded or playing.
     */
    int currentTrack=-1;
    /**
     * Holds the value last passed to setLoopCount; playerUpdate treats -1 as endless.
     */
    int loopCount=1;
        
    // flag variable for determining ending music playback or not
    boolean endedFlag=false;
    
    // 当前预加载的曲目
    int loadedTrack =-1;

    private Player(){
    }    
    
    public static Player getInstance()
    {
        return instance;
    }
    
    /**
     * levelIndex must be 0 to 4 to index levelTable, and the strip loaded is levelIndex + 1. The
     * last two ints of the pixel data give the image width and height. Example for level 2:
     * gaugeMax = 210*20 = 4200 and highSpeedThreshold = 190. reset runs last so boostsLeft takes
     * the new boostCount.
     */
    void loadLevel(int levelIndex ) throws Exception 
    {
    	this.levelIndex=levelIndex;
        int[] data = RoadRenderer.loadStrip("/moto.dat", this.levelIndex  + 1);
        spriteSheet = Image.createRGBImage(data, data[data.length - 2], data[data.length - 1], true);
        
        speedLimit=levelTable[levelIndex][0];
        accelStep=levelTable[levelIndex][1];
        steerStep=levelTable[levelIndex][2];
        boostCount=levelTable[levelIndex][3];
        
        //最大行使速度由最大载油量控制
        gaugeMax =(short)(speedLimit*MARGIN);
        highSpeedThreshold =(short)(speedLimit - MARGIN);
                
        fireImage  = Image.createImage("/fire.png");
        reset();        
    }    

    /**
     * Places the bike 110 short of the 3000 mark where updatePhysics counts laps, centred at 185
     * of the 0..370 range and ranked last (rivalCount + 1). It also drops any player and preloads
     * track 0 without starting it.
     */
    public void reset() { 
        gauge = 0;
        currentSpeed =0;
        currentSegment =0;
        phase =0;//场景（路段）状态=0直路,=1转弯
        trackTarget =RoadRenderer.roadCurve[0];
        distance =(short)(3000 - 110);      
        segmentLength =(short)Math.abs(RoadRenderer.roadCurve[1]);
        segmentRemaining =(short) segmentLength;
        position=(short) (370/ 2);//屏幕中间
        steer =0;
        rank  =bikes.rivalCount+ 1;//当前状态
        lap =0;
        boostsLeft=boostCount;
        boosting=false;
        boostTimer=0;
        noOut=true;
        noCollide=true; 
        firstGet= false;
        highSpeedKept=false;
        outOfBounds=false;
        highSpeedTicks = 0;
        releasePlayer();
        preloadTrack(0);
    }
        
    /**
     * Drops both images and the music player; loadLevel must run again before render.
     */
    public void release() 
    {
        spriteSheet = null;
        fireImage=null;
        releasePlayer();
        
    }

    //---------------------控制部分
    public void handleKeys(int key) 
    {
        // Bit 1 steers left, bit 2 steers right and bit 4 boosts. With neither direction bit,
        // steer eases toward 0; with both, steering is left as it is. A single direction only
        // steers while gauge is nonzero, so a stopped bike cannot turn.
        if ((key & 1) == 0
                && (key & 2) == 0) {
            steerCenter();
        } 
        else if ((key & 1) !=0
                        && (key & 2) ==0
                ||(key & 1) ==0
                        && (key & 2) !=0)
            {
        	 if ((key & 1) !=0 && gauge !=0 )
             {
                 steerLeft();
             }
             else if ((key & 2) !=0 && gauge !=0) 
             {
                 steerRight();
             }
        }
        
        if ((key & 4) !=0 ) 
        {
            useBoost();
        }
    }
    //-----------------游戏更新信息
    void update() 
    {//通过控制方向，控制精灵左右的移动
        // Being at rank 1 on any update earns the "Get First" award.
        if(rank ==1 ) firstGet=true;

        // Inside the 13..357 band, steering holds gauge at gaugeCeiling (or builds it up to that
        // level) and riding straight accelerates. Outside the band, settle sheds gauge and the
        // no-out award is lost.
        if(position>=edgeMargin&&position<=370-edgeMargin) {//左右边界，与渲染区域对应
           outOfBounds =false;
            if(steer !=0) decelerate();
            else accelerate();     
           
        }
        else {
            settle();//冲出路面时降速
           noOut=false;
           outOfBounds =true;
        }
        
        if(boosting)
        {
                    boostTimer++;
                    if(boostTimer>boostDuration)//长度
                    {
                        boosting=false;
                        boostTimer=0; 
                    }
        }
        // This runs after the gauge changes, so this tick's speed already reflects them.
        updatePhysics();
    }
    /**
     * Example at level 0: 45 per tick from 0 gives 3195 after 71 ticks, and the 72nd tick reaches
     * 3240, which is clamped to 3200.
     */
    void accelerate() {
        if (gauge  <=gaugeMax ) 
        {
            gauge  += accelStep;
            if (gauge  > gaugeMax ) gauge  = gaugeMax;
        }
    }

    /**
     * While steering, a gauge at or above 2400 drops by accelStep/4 (11 at level 0) down to 2400,
     * which is speed 120. Below that, steering still accelerates, so turning caps the speed at
     * 120.
     */
    void decelerate() 
    {
        if (gauge  >=gaugeCeiling ) 
        {   
            gauge  -= (accelStep>>2);//减速
            if (gauge  < gaugeCeiling) gauge  = gaugeCeiling ;
        }
        else accelerate();
    }

    /**
     * Cuts gauge by 150 per tick down to 600 (speed 30); a gauge already at or below 600 is left
     * unchanged.
     */
    void settle() 
    {
        if (gauge  > gaugeFloor) 
        {
            gauge  -= recoverRate;
            if (gauge  < gaugeFloor) gauge  = gaugeFloor;
        }
    }

    /**
     * Drains gauge by 150 per tick. In the tick it reaches 0, more than 250 high-speed ticks earns
     * highSpeedKept, the award flags are printed and the canvas moves to sub-state 4.
     */
    void finishRound() 
    {
        if (gauge  > 0) 
        {
            gauge  -= recoverRate;
            if (gauge <= 0) 
            {
                gauge  = 0;
                if(highSpeedTicks>highSpeedLimit)
                   highSpeedKept =true;
               System.out.println("Award:"+"\nNo Out:" + noOut+"\nNo collide:" + noCollide+"\nGet First:" + firstGet+"\nKeep High Speed:" +highSpeedKept );
              
                MotoRacerCanvas.subState= 4; 
            }
        }
    }
    
    /**
     * Moves steer one step toward 0 and leaves it alone once it is 0.
     */
    void steerCenter() 
    {
    	steerCooldown++;
    	if (steerCooldown>0){
    		if (steer  > 0) {
    			steer --;
    			steerCooldown=0;
    		} else if (steer  < 0) {
    			steer ++;
    			steerCooldown=0;
    		}
    	}
    }

    /**
     * Lowers steer by one, down to -2.
     */
    void steerLeft() 
    {
    	steerCooldown++;
    	if (steerCooldown>0){
    		// steer stays within -2..2, which also indexes baseOffsets through Math.abs.
    		if (steer  > -2) {
    			steer --;
    			steerCooldown=0;
    		}
    	}
    }

    /**
     * Raises steer by one, up to 2.
     */
    void steerRight() 
    {
    	steerCooldown++;
    	if (steerCooldown>0){
    		if (steer  < 2) {
    			steer ++;
    			steerCooldown=0;
    		}
    	}
    }

    /**
     * A held key cannot start a second boost until the current one ends.
     */
    void useBoost() {
        if (boostsLeft > 0 && !boosting) 
        {
            boosting = true;
            boostsLeft--;
        }        
    }
    
    /**
     * Per-tick motion: speed from gauge, sideways position from steering and curve, gaps to the
     * neighbouring rivals, rank changes, and then progress along the current straight or curve.
     */
    void updatePhysics() 
    {
        if(gauge  <=0)   {
            currentSpeed= 0;
            speedOffset=0;
            comboLevel =0;
            tickSpeed= 0;
            aimBias = 0;
        }
        else {
            // Example: gauge 3200 while boosting gives currentSpeed 160 + 20 = 180, so tickSpeed
            // is 90 + 25 = 115.
            currentSpeed=(short)(gauge /MARGIN+(boosting?boostBonus:0) );
            speedOffset =(short)((currentSpeed>>1)+25);
            tickSpeed=speedOffset;
            // On curves, gearSpeed depends on the quarter of 0..370 the bike is in. The
            // lowest-position quarter keeps full speed on a positive curve, and the highest
            // quarter does so on a negative one; the speed then falls to 7/8, 3/4 and half.
            // Example: tickSpeed 105 at position 300 on a positive curve is past 277, so gearSpeed
            // is 52.
            if(phase==1) 
            {
                //转弯路段：按摩托在弯道中的位置折算前进速度
                if(RoadRenderer.roadCurve[currentSegment] >0)
                {
                    if(position<(370>>2))  gearSpeed= tickSpeed; 
                    else if(position<(370>>1)) gearSpeed=(short)( tickSpeed*7/8);
                    else if(position< (370>>1) +(370>>2))  gearSpeed= (short)(tickSpeed*3/4);
                    else gearSpeed= (short)(tickSpeed>>1);
                }
                else 
                {
                    if(position>(370>>2)+(370>>1)) gearSpeed=tickSpeed;
                    else if(position >370>>1)gearSpeed= (short)(tickSpeed*7/8);
                    else if(position>370>>2)gearSpeed=(short)(tickSpeed*3/4);
                    else gearSpeed=(short)(tickSpeed>>1);
                }
            }
            else gearSpeed=tickSpeed;
            // highSpeedThreshold is speedLimit minus 20, so at level 0 every tick at 140 or more
            // counts.
            if(currentSpeed>= highSpeedThreshold)
                highSpeedTicks++; //高速行驶计时
        }
        // When the bike is stopped, tickSpeed is 0, so the animation phase does not move.
        track.animPhase += tickSpeed;
        
        //控制精灵左右的移动
        if(phase==0) 
        {
        	// On straights, steering moves the bike by steerStep (12) while it is more than 25
        	// from an edge, and by 2 once it is closer.
        	if (steer  > 0) {
    			if(position<370-25) position+= steerStep;
    			else position+= 2;
    		} else if (steer  < 0) {
                if(position>25) position-= steerStep;
                else position-= 2;
    		}
        }
        else  if(phase==1) //弯道中角色位置变化
        {
        	// Unsteered, the bike drifts 22 per tick in the direction of the curve's sign.
        	// Steering with the drift moves it 34. Steering against the drift moves it by its
        	// distance from the 25 margin times steerStep over 256; for example, position 281
        	// gives 256*12>>8 = 12.
        	if (steer  == 0) //   直走
            {
             if(RoadRenderer.roadCurve[currentSegment]  >0 )   position+=22;
             else position-=22;
            }
        	else if (steer  < 0) {  //左拐
        	 if(RoadRenderer.roadCurve[currentSegment]  >0 )
        	 {
                 //模拟离心力
                 if(position>=25)
                position-= ((position-25)*steerStep)>>8; 
        	  }
             else position-= 34;
             
    		} else { //  右拐
    			 if(RoadRenderer.roadCurve[currentSegment]  >0) {
    				 position+= 34; 
    			 }
                 else  {
                     	if(position<=370-25) 
                 	   position+=((370-25-position)*steerStep)>>8;
                }
            }
        }
        // Clamped to 0..370 before RoadRenderer.cameraX copies it.
        if(position>370) 
        	position=370;
        else if(position<0) 
        	position=0;
        RoadRenderer.cameraX=this.position ;
        
        // Gaps only move in sub-state 2 once bikes.packGone is set. Each tick the gap ahead grows
        // by that rival's step (timings through levelSteps at index rank-2) plus a gearSteps bonus
        // chosen by its spawnGaps band, minus gearSpeed. A faster player therefore closes it.
        if(MotoRacerCanvas.subState== 2 &&bikes.packGone ) {         
           int aheadBefore=bikes.aheadDistance;
           int  behindBefore=bikes.behindDistance;
           
           // Middle ranks have a rival on both sides; rank 1 has only one behind, and the last
           // rank has only one ahead.
           if(this.rank >1 && this.rank<(bikes.rivalCount+1) ) 
           {
               int    aheadStep;
               if(bikes.aheadLean !=0)
               { //使用加速包时缩短间距
                 // While bikes.aheadLean is nonzero the gap is cut to 80%. Indexing with
                 // rank-2 needs rank to be at least 2 here.
                 aheadStep= bikes.timings[bikes.levelSteps[bikes.difficulty][this.rank-2]]*80/100;
               }
               else
               {//正常驾驶
                 aheadStep= bikes.timings[bikes.levelSteps[bikes.difficulty][this.rank-2]];
               }
               // The rival behind uses the levelSteps entry at index rank-1.
               int behindStep=bikes.timings[bikes.levelSteps[bikes.difficulty][this.rank-1]];
               if(bikes.aheadDistance <bikes.spawnGaps[0]) 
               {
                   bikes.aheadDistance+= aheadStep+bikes.gearSteps[0]-this.gearSpeed;
               } 
               else if(bikes.aheadDistance <bikes.spawnGaps[1])
               {
                   bikes.aheadDistance+=aheadStep+bikes.gearSteps[1]-this.gearSpeed; 
               } 
               else if(bikes.aheadDistance <bikes.spawnGaps[2])
               {
                   bikes.aheadDistance+=aheadStep+bikes.gearSteps[2]-this.gearSpeed; 
               } 
               else 
               {    
                   bikes.aheadDistance+=aheadStep -this.gearSpeed;
                   // The gap behind moves only while the gap ahead is in its farthest band. Its
                   // gearSteps bonus runs in the opposite order: none in the nearest band, then
                   // index 2, 1 and 0.
                   if(bikes.behindDistance   <bikes.spawnGaps[0] ) 
                   {
                       bikes.behindDistance-=behindStep-this.gearSpeed  ; 
                   } 
                   else if(bikes.behindDistance   <bikes.spawnGaps[1])
                   {
                       bikes.behindDistance-=behindStep+bikes.gearSteps[2]-this.gearSpeed; 
                   } 
                   else if(bikes.behindDistance   <bikes.spawnGaps[2])
                   {
                      bikes.behindDistance-=behindStep+bikes.gearSteps[1]-this.gearSpeed; 
                   } 
                   else 
                   {    
                       bikes.behindDistance-=behindStep+bikes.gearSteps[0]-this.gearSpeed;
                   }
               }   
           }
           else if(this.rank==1)
           {
               // With nobody ahead, only the gap behind moves, using the same bands.
               int behindStep=bikes.timings[bikes.levelSteps[bikes.difficulty][this.rank-1]];
               if(bikes.behindDistance   <bikes.spawnGaps[0] ) 
               {
                   bikes.behindDistance-=behindStep-this.gearSpeed  ; 
               } 
               else if(bikes.behindDistance   <bikes.spawnGaps[1])
               {
                   bikes.behindDistance-=behindStep+bikes.gearSteps[2]-this.gearSpeed; 
               } 
               else if(bikes.behindDistance   <bikes.spawnGaps[2])
               {
                  bikes.behindDistance-=behindStep+bikes.gearSteps[1]-this.gearSpeed; 
               } 
               else 
               {    
                   bikes.behindDistance-=behindStep+bikes.gearSteps[0]-this.gearSpeed;
               }
           }
           else if(this.rank==bikes.rivalCount+1) 
           {
               // At last place only the gap ahead moves.
               int   aheadStep;
               if(bikes.aheadLean !=0)
               { //使用加速包时缩短间距
                 aheadStep= bikes.timings[bikes.levelSteps[bikes.difficulty][this.rank-2]]*80/100;
               }
               else
               {//正常驾驶
                 aheadStep= bikes.timings[bikes.levelSteps[bikes.difficulty][this.rank-2]];
               } 
               if(bikes.aheadDistance <bikes.spawnGaps[0]) 
               {
                   bikes.aheadDistance+= aheadStep+bikes.gearSteps[0]-this.gearSpeed;
               } 
               else if(bikes.aheadDistance <bikes.spawnGaps[1])
               {
                   bikes.aheadDistance+=aheadStep+bikes.gearSteps[1]-this.gearSpeed; 
               } 
               else if(bikes.aheadDistance <bikes.spawnGaps[2])
               {
                   bikes.aheadDistance+=aheadStep+bikes.gearSteps[2]-this.gearSpeed; 
               } 
               else 
               {    
                   bikes.aheadDistance+=aheadStep -this.gearSpeed;
               }
           }
         
        // When the bike ahead is within collisionDistance and their spans overlap, the bike drops to
        // the floor speed.
        if(rank!=1&&bikes.aheadDistance<collisionDistance) 
       { 
            if(overlaps(bikes.screenX ,bikes.frameWidth,offsetForSteer(RoadRenderer.screenCenterX, steer) ,bikes.baseOffsets[Math.abs(steer)][2]))
            {//撞上前方物体，速度降到下限
                noCollide =false;
                bikes.aheadDistance=collisionDistance;
                // After the hit the bike sits collisionDistance (8) behind the rival, with gauge
                // 600 and speed 30, so tickSpeed becomes 15 + 25 = 40.
                gauge=gaugeFloor;
                currentSpeed=baseGauge;
                speedOffset =(short)((currentSpeed>>1)+25);
                tickSpeed=speedOffset;
            }  
        }
       else if(rank!=bikes.rivalCount+1 &&bikes.behindDistance<100 && overlaps(120-RoadRenderer.cameraX+bikes.behindX+bikes.baseOffsets[Math.abs(bikes.behindLean)][0],bikes.baseOffsets[Math.abs(bikes.behindLean)][2],offsetForSteer(RoadRenderer.screenCenterX, steer),bikes.baseOffsets[Math.abs(steer)][2]))
       {
            // An overlapping rival within 100 behind is sent back to maxDistance at a new random
            // x, and the player's speed is not changed.
            bikes.behindDistance=bikes.maxDistance;
            bikes.behindX=Math.abs(Bike.random.nextInt())%150+60;  
       }
        
       // Reaching or passing zero changes the rank. A slot already at -1 never triggers
       // this, because its previous value must be zero or more.
       if((aheadBefore>0&& bikes.aheadDistance<=0) ||  //每当要进入新的状态
           (aheadBefore>=0&&   bikes.aheadDistance<0)    
           )  {
           // Passing the rival ahead lowers rank, and that rival becomes the one behind, keeping
           // its x and lean. Example: a gap going from 5 to -7 turns rank 3 into 2 with a gap
           // behind of 7. A new rival ahead gets its gap from distanceTable.
           this.rank--;
           
           // The overshoot past zero is carried into behindDistance.
           bikes.behindDistance=Math.abs(bikes.aheadDistance);
           
           bikes.behindX=bikes.aheadX;
           bikes.behindLean=bikes.aheadLean;
        
           if(this.rank!=1)   {   
               bikes.aheadDistance=bikes.distanceTable[bikes.levelSteps[bikes.difficulty][this.rank-2]];
               bikes.aheadX=Math.abs(Bike.random.nextInt())%150+60;
           }  
           else      {
               // -1 marks the slot as empty once rank 1 is reached.
               bikes.aheadDistance=-1;
               bikes.aheadX=-1;
           }
           
     }else if((behindBefore>0&& bikes.behindDistance<=0) || //每当要进入新的状态
             (behindBefore>=0&&   bikes.behindDistance<0)     )      {
               
        // Being passed works the other way round, except that the new rival behind takes its
        // starting gap from timings.
        this.rank++;
        bikes.aheadDistance=Math.abs(bikes.behindDistance);
        bikes.aheadX=bikes.behindX;
        bikes.aheadLean=bikes.behindLean;
        
       if(this.rank!=bikes.rivalCount+1){ 
            bikes.behindDistance=bikes.timings[bikes.levelSteps[bikes.difficulty][this.rank-1]];
            bikes.behindX=Math.abs(Bike.random.nextInt())%150+60;
       }
       else {
            bikes.behindDistance=-1;
            bikes.behindX=-1;
       }
   }
  }
        // Caps the gap ahead at stepDistance and the gap behind at maxDistance.
        bikes.aheadDistance = Math.min(bikes.stepDistance, bikes.aheadDistance);
        bikes.behindDistance = Math.min(bikes.maxDistance, bikes.behindDistance);

        //直路：累计行驶距离，到达直路终点后进入弯道
        if(phase==0)
        {
            short lastDistance=this.distance;
            // The lap count rises at the first three crossings of 3000 on segment 0; the fourth
            // crossing ends the boost and sets sub-state 3.
            this.distance+=tickSpeed;
            if(currentSegment==0&&lastDistance<3000&&this.distance>=3000)
            {//每经过一次起点计一圈
                if(lap<3) lap++;
                else {
                    boosting=false;
                    MotoRacerCanvas.subState=3;
                }
            }
            if(this.distance>trackTarget)
            {
                currentSegment++;
                phase=1;
                // The overshoot past the straight is carried into the curve as a fraction.
                // Example: an overshoot of 10 at position 185 gives (10<<16)/935 = 700.
                fraction=(short)((this.distance-trackTarget<<16)/(750+position))&fractionMask;
                this.distance=0;
            }
        }
        //弯道：按定点小数推进剩余长度，并滚动背景
        if(phase==1)
        {
            // The step is (tickSpeed<<16)/(750+position) plus the carried fraction, so lower
            // positions advance faster. Example: tickSpeed 105 at position 185 gives 7359. While
            // more than 40 remains, step>>14 takes off one unit about every two or three ticks. In
            // the last 40, step>>10 takes off 7 per tick.
            int step=(tickSpeed<<16)/(750+position)+fraction;
            if(segmentRemaining>40)
            {
                segmentRemaining-=step>>14;
                fraction=step&fractionMask;
            }
            else
            {
                segmentRemaining-=step>>10;
                fraction=step&0x3ff;
            }
            // The near layer scrolls speed/64 + 1 and the far layer speed/128 + 1, in the curve's
            // direction; at speed 160 that is 3 and 2.
            int nearStep=(currentSpeed>>6)+1;
            if(RoadRenderer.roadCurve[currentSegment]>0) track.fgOffset+=nearStep;
            else track.fgOffset-=nearStep;
            int farStep=(currentSpeed>>7)+1;
            if(RoadRenderer.roadCurve[currentSegment]>0) track.bgOffset+=farStep;
            else track.bgOffset-=farStep;
            if(segmentRemaining<0)
            {
                // roadCurve is read in pairs. Even entries are straight lengths, and odd entries
                // are signed curve lengths whose sign picks the curve direction. Wrapping from the
                // last index to 0 relies on an even length, and currentSegment+1 below must stay in
                // range.
                if(currentSegment==RoadRenderer.roadCurve.length-1) currentSegment=0;
                else currentSegment++;
                phase=0;
                trackTarget=RoadRenderer.roadCurve[currentSegment];
                this.segmentLength=(short)Math.abs(RoadRenderer.roadCurve[currentSegment+1]);
                segmentRemaining=this.segmentLength;
                // After a wrap, the renderer gets the next curve and its full length; otherwise it
                // gets the current curve and its remaining length.
                track.setCurveSpans(currentSegment+1,this.segmentLength);
            }
            else track.setCurveSpans(currentSegment,segmentRemaining);
        }
   }
        
    //--------------游戏渲染输出部分
    void render(Graphics g) 
    {
        int level=Math.abs(this.steer);
        // Frames are 63 high, at x baseOffsets[level][1] with width baseOffsets[level][2], and
        // their bottom edge sits at 286. Right steering reuses the left frames mirrored.
        g.drawRegion(spriteSheet,bikes.baseOffsets[level][1],0, bikes.baseOffsets[level][2], 63,
                        steer<=0? 0 : Sprite.TRANS_MIRROR, offsetForSteer(RoadRenderer.screenCenterX,steer)-1,286-63, 0);
       
         // The flame shows while boosting or off the road. Its two 11-row frames alternate except
         // in sub-states 1 and 4, where it holds still.
         if(boosting||outOfBounds)
         {
             g.drawRegion(fireImage,0,animFrame*11,58,11, 0,90,286-12,0);
             if( MotoRacerCanvas.subState!=1&&MotoRacerCanvas.subState!=4)
              animFrame= (animFrame==1?(short)0:(short)1);
          }
        }
    /**
     * Returns the sprite's left x for anchor x. For right steer it subtracts both offset and
     * width, so the mirrored sprite sits symmetrically.
     */
    int offsetForSteer(short x,short steerLevel) {
        if(steerLevel ==0) return bikes.baseOffsets[0][0]+x;
        else if(steerLevel ==-1) {
           return bikes.baseOffsets[1][0]+x;
        }
        else if(steerLevel ==-2) {
            return bikes.baseOffsets[2][0]+x;
        }
        else if(steerLevel ==1) {
            return x-bikes.baseOffsets[1][0]-bikes.baseOffsets[1][2];
        }
        else if(steerLevel ==2) {
            return x-bikes.baseOffsets[2][0]-bikes.baseOffsets[2][2];
        }
        // Any steer outside -2..2 falls back to the centred frame.
        return bikes.baseOffsets[0][0]+x;    
    }
    
 //-------------碰撞检查函数
           public boolean overlaps(int targetLeft ,int targetWidth,int sourceLeft ,int sourceWidth) {
           // Inclusive 1D overlap of [targetLeft, targetLeft+targetWidth] and [sourceLeft,
           // sourceLeft+sourceWidth]. Touching edges count as overlap.
           if(targetLeft+targetWidth>=sourceLeft&&targetLeft<=sourceLeft+sourceWidth) 
               return true;
           
           return false;
      }

      /**
       * When sound is on, this plays a track with the given loop count; a track preloaded by
       * preloadTrack is reused rather than rebuilt.
       */
      void playTrack(int track,int loopCount)
      {
          //同一曲目正在播放时不重复开始
           if(!MotoRacerCanvas.soundOn) return;
           // A different track, or a player closed at its end (state 0), is replaced. The same
           // track already STARTED (state 400) is left playing.
           if(player!=null ) {
               if(currentTrack !=track || player.getState() ==0)
                   releasePlayer();
               else if(player.getState() ==400)
                    return; 
          }
           
          try 
          {
              if(player ==null) 
               {   
        	   		   player = Manager.createPlayer(this.getClass().getResourceAsStream(mediaSources[track<<1]),mediaSources[(track<<1)+1]);
                       player.addPlayerListener(this);
               }
               
              player.realize();
              // -1 means endless; playerUpdate also restarts track 0 should it reach its end.
              player.setLoopCount(loopCount);
              player.start();      
           
              // Track and loop count are recorded only after start succeeds; on an exception,
              // currentTrack keeps its previous value.
              this.currentTrack=track;
              this.loopCount =loopCount;
           }  catch (MediaException me) { 
             me.printStackTrace();  
           }  catch (IOException ioe) {
             ioe.printStackTrace();  
           } catch (Exception e) {
             e.printStackTrace();  
           }  
      }
      
      /**
       * endedFlag records that the music was playing when it was stopped; the player is then
       * closed and dropped.
       */
      void stopPlayer()
      {
          if(player !=null  ) {
              if(player.getState() ==400)
              { 
                   endedFlag=true;   
              }
              
              player.close();
            }
          player=null;
      }
      
     /**
      * Creates the player without realizing or starting it; reset releases the old player before
      * calling this.
      */
     public void preloadTrack(int track)
      {
          InputStream is = this.getClass().getResourceAsStream(mediaSources[track<<1]);
          try {
        	  
              player = Manager.createPlayer(is, mediaSources[(track<<1)+1]);
              player.addPlayerListener(this);
              this.currentTrack=track;
              loadedTrack=track;
              
          }  
           catch (Exception e) {
               // -1 marks a failed preload.
               loadedTrack=-1;
               e.printStackTrace();  
             }  
      }
      
      void pausePlayer()
      {
           if(player !=null  ) 
            try 
            {     
                  player.stop();
            }catch (Exception e) {
              e.printStackTrace();  
            } 
      }
      
      /**
       * Restarts only while sound is enabled, so a pause made with sound off stays paused.
       */
      void resumePlayer()
      {
          if(player !=null  ) 
            try 
            { 
                if(MotoRacerCanvas.soundOn)
                  player.start();
            }  catch (Exception e) {
              e.printStackTrace();  
            } 
      }
      
      /**
       * Clearing currentTrack makes the next playTrack build a fresh player.
       */
      void releasePlayer()
       {
            if(player!=null) {
                 player.	close();
                 player =null;
            }
            
             currentTrack=-1;
       } 
      
    /**
     * Only END_OF_MEDIA is acted on; STARTED and STOPPED are ignored.
     */
    public  void playerUpdate(javax.microedition.media.Player player, String event, Object eventData)
     {
    if(event.equals(PlayerListener.STARTED))
   {
   } 
    else  if(event.equals(PlayerListener.STOPPED))
     {}
    else if (event.equals(PlayerListener.END_OF_MEDIA))
    {     
        //背景音乐无限循环时播放结束后重新开始
        if(currentTrack ==0&&loopCount==-1)
          {
            try {
                // This restarts the player held in the field, not the player passed in with the
                // event.
                this.player.start();
            } catch (MediaException me) { 
                
            }
        }
   } 
}
      
}
