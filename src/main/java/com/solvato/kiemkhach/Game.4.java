package com.solvato.kiemkhach;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.solvato.kiemkhach.character.Enemy;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.command.Signal;
import com.solvato.kiemkhach.command.StateInput;

import java.util.ArrayList;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Game implements IScenePattern{
	/**
	 * Single category bit shared by the visible and invisible floor bodies.
	 */
	public static short nenBit=4;
	public KiemKhachActivity kha;
	private TMXTiledMap gameMap;
	public Vector<float[]> mapStages=new Vector<float[]>();//(startx,starty,dx,dy)
	//Resource
	public static Resource resource=new Resource(
			(byte)1,
			(byte)6,
			(byte)5,
			(byte)0,
			(byte)2,
			(byte)3,
			(byte)7
			);
	//characters
	public Phong phong;
	private Vector<com.solvato.kiemkhach.character.Character> totalCharacter;
	private PhysicsWorld world;
	private void createInvisibleFloor(Scene scene){//create invisible static ground from the "nen" objects
		// Zero density, elasticity and friction. The nenBit category marks these bodies as ground
		// for collision filtering.
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0,0,0);
		wallFixtureDef.filter.categoryBits=nenBit;
		for(int i=0;i<gameMap.getTMXObjectGroups().size();i++){
			TMXObjectGroup tog=gameMap.getTMXObjectGroups().get(i);
			if(tog.getName().equalsIgnoreCase("nen")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					Rectangle r=new Rectangle(obj.getX(),obj.getY(),obj.getWidth(),obj.getHeight(),kha.getVertexBufferObjectManager());
					// Ground bodies are STANDABLE and do nothing on other contacts.
					PhysicsFactory.createBoxBody(world,r,BodyDef.BodyType.StaticBody,wallFixtureDef).setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING).setCategory(nenBit));
					// The rectangle only supplies position and size for the body, so it is hidden
					// even though it is attached.
					r.setVisible(false);
					scene.attachChild(r);
				}
			}
		}
	}
	private void createVisibleFloor(Scene scene,Vector<Vector> floorList){//create map's floor
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0,0,0);
		wallFixtureDef.filter.categoryBits=nenBit;
		// Each list entry holds the TMX group name at element 0 and the texture region at element
		// 2; element 1 is not read here.
		for(Vector v:floorList){
			for(int i=0;i<gameMap.getTMXObjectGroups().size();i++){
				TMXObjectGroup tog=gameMap.getTMXObjectGroups().get(i);
				if(tog.getName().equalsIgnoreCase((String) v.elementAt(0))){
					ArrayList<TMXObject> objects=tog.getTMXObjects();
					for(int j=0;j<objects.size();j++){
						TMXObject obj=objects.get(j);
						Sprite s=new Sprite(obj.getX(),obj.getY(),(ITextureRegion) v.elementAt(2),kha.getVertexBufferObjectManager());
						float sx=s.getWidthScaled()*0.5f;
						float sy=s.getHeightScaled()*0.5f;
						float ppm=32f;
						// The outline is given in metres (pixels / 32) around the sprite centre. A
						// 64x32 sprite gives sx=32, sy=16, so the points are
						// (-1,0.5),(-1,0),(-0.5,-0.5),(0.5,-0.5),(1,0),(1,0.5). That is full width
						// on one side and half width on the other, six vertices in all.
						PhysicsFactory.createPolygonBody(world,s,
							new Vector2[]{
								new Vector2(-sx/ppm,sy /ppm),new Vector2(-sx/ppm,0/ppm),new Vector2(-sx/(2*ppm),-sy/ppm),
								new Vector2(sx/(2*ppm),-sy/ppm),new Vector2(sx/ppm,0 /ppm),new Vector2(sx/ppm,sy /ppm)
							}
						,BodyDef.BodyType.StaticBody,wallFixtureDef).setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING).setCategory(nenBit));
						scene.attachChild(s);
						// Static decor skips per-frame updates.
						s.setIgnoreUpdate(true);
					}
				}
			}
		}
	}
	private void boundCamera(final Scene scene){//limit the camera to the current stage
		int pos=this.checkForBound(phong.getX(), phong.getY());
		BoundCamera camera=KiemKhachActivity.camera;
		// Each mapStages row is (startx, starty, dx, dy), so the bounds run from start to start+d
		// on each axis.
		camera.setBounds(mapStages.elementAt(pos)[0],
				mapStages.elementAt(pos)[1],
				mapStages.elementAt(pos)[0]+mapStages.elementAt(pos)[2],
				mapStages.elementAt(pos)[1]+mapStages.elementAt(pos)[3]);
		camera.setBoundsEnabled(true);
		//disable other characters
		
		for(com.solvato.kiemkhach.character.Character c:totalCharacter){
			if(!(c instanceof Phong)){
				c.setExecute(false);
				c.setReceive(false);
				//check for activate enemy
				if(c instanceof Enemy && mapStages.elementAt(pos)[0]<c.getX() && c.getX()<(mapStages.elementAt(pos)[0]+mapStages.elementAt(pos)[2])
						&& mapStages.elementAt(pos)[1]<c.getY() && c.getY()<(mapStages.elementAt(pos)[1]+mapStages.elementAt(pos)[3])
						&& c.isAlive()
						){//enable
					c.setExecute(true);
					c.setReceive(true);
					c.execute(StateInput.MOVELEFT);
				}
			}
		}
	}
	
	private void createBackGroundObject(Scene scene){
		// Generic background objects from every map are attached first, then the hand-built ones.
		// Children draw in attach order, so the hand-built ones appear on top.
		for(int i=0;i<resource.map.length;i++)
			this.createVisibleBackGroundObject(scene, resource.map[i].backGroundList);
		this.createManualImplementBackGroundObject(scene);
	}
	private void createManualImplementBackGroundObject(Scene scene){
		for(int i=0;i<gameMap.getTMXObjectGroups().size();i++){
			TMXObjectGroup tog=gameMap.getTMXObjectGroups().get(i);
			if(tog.getName().equalsIgnoreCase("map7lua1") || tog.getName().equalsIgnoreCase("map7lua2")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					float xStart=obj.getX();
					float yStart=obj.getY();
					ITiledTextureRegion ttr;
					if(tog.getName().equalsIgnoreCase("map7lua1"))
						ttr=(ITiledTextureRegion)resource.map[6].region[12];
					else
						ttr=(ITiledTextureRegion)resource.map[6].region[13];
					float left=obj.getX();
					// The fire is limited to the object's horizontal span.
					float right=obj.getX()+obj.getWidth();
					new Fire(xStart,yStart,ttr,scene,left,right).run();
				}
			}
			else
			if(tog.getName().equalsIgnoreCase("map1dayxich") || tog.getName().equalsIgnoreCase("map8dayleo") || tog.getName().equalsIgnoreCase("map7xich") || tog.getName().equalsIgnoreCase("map6thanhleo") || tog.getName().equalsIgnoreCase("map4xichleo")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					//default values
					ITiledTextureRegion ttr=null;
					int order1=0;
					int order2=0;
					int order3=0;
					//get data to set values
					if(tog.getName().equalsIgnoreCase("map1dayxich")){
						ttr=(ITiledTextureRegion)resource.map[0].region[11];
						order1=0;
						order2=0;
						order3=1;
					}
					else
					if(tog.getName().equalsIgnoreCase("map8dayleo")){
						ttr=(ITiledTextureRegion)resource.map[7].region[6];
						order1=0;
						order2=0;
						order3=1;
					}
					else
					if(tog.getName().equalsIgnoreCase("map7xich")){
						ttr=(ITiledTextureRegion)resource.map[6].region[15];
						order1=0;
						order2=1;
						order3=2;
					}
					else
					if(tog.getName().equalsIgnoreCase("map6thanhleo")){
						ttr=(ITiledTextureRegion)resource.map[5].region[13];
						order1=0;
						order2=0;
						order3=1;
					}
					else
					if(tog.getName().equalsIgnoreCase("map4xichleo")){
						ttr=(ITiledTextureRegion)resource.map[3].region[18];
						order1=0;
						order2=1;
						order3=2;
					}
					float xStart=obj.getX();
					float yStart=obj.getY();
					float w=obj.getWidth();
					float h=obj.getHeight();
					new Chain(xStart,yStart,w,h,ttr,scene,order1,order2,order3);
				}
			}
			else
			if(tog.getName().equalsIgnoreCase("map4lua")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					float x=obj.getX();
					float y=obj.getY();
					this.new UpFire(x, y).attachToScene(scene);
				}
			}
			else
			if(tog.getName().equalsIgnoreCase("map5thancay")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					// Tiles stack downward with a count of floor(height / tileHeight) + 1. A 100px
					// object with 32px tiles gets 4 tiles at y, y+32, y+64 and y+96, so the last
					// one overhangs the object.
					int num=(int) (obj.getHeight()/resource.map[4].region[13].getHeight())+1;
					for(int k=0;k<num;k++){
						float x=obj.getX();
						float y=obj.getY()+k*resource.map[4].region[13].getHeight();
						//create
						ITiledTextureRegion region=(ITiledTextureRegion)resource.map[4].region[13];
						VertexBufferObjectManager vertexBufferObjectManager=kha.getVertexBufferObjectManager();
						AnimatedSprite animatedSprite=new AnimatedSprite(x, y, region,vertexBufferObjectManager);
						scene.attachChild(animatedSprite);
						// Alternating the tile index gives neighbouring segments different frames.
						animatedSprite.setCurrentTileIndex(k%2);
					}
				}
			}
			else
			if(tog.getName().equalsIgnoreCase("map6baylua")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					float x=obj.getX();
					float y=obj.getY();
					ITiledTextureRegion ttr=(ITiledTextureRegion)resource.map[5].region[0];
					// An object named "up" uses trap index 0; any other name uses index 1.
					boolean vertical=obj.getName().equalsIgnoreCase("up")?true:false;
					int index=vertical?0:1;
					new FireTrap(x,y,ttr,scene,index).run();
				}
			}
		}
	}
	private void createVisibleBackGroundObject(Scene scene,Vector<Vector> floorList){//create map's background object
		for(Vector v:floorList){
			for(int i=0;i<gameMap.getTMXObjectGroups().size();i++){
				TMXObjectGroup tog=gameMap.getTMXObjectGroups().get(i);
				if(tog.getName().equalsIgnoreCase((String) v.elementAt(0))){
					ArrayList<TMXObject> objects=tog.getTMXObjects();
					for(int j=0;j<objects.size();j++){
						TMXObject obj=objects.get(j);
						Sprite s=new Sprite(obj.getX(),obj.getY(),(ITextureRegion) v.elementAt(2),kha.getVertexBufferObjectManager());
						scene.attachChild(s);
						s.setIgnoreUpdate(true);
					}
				}
			}
		}
	}
}
