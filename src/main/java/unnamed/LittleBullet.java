/*
 * A Bullet drawn from a 4 by 5 image, with a horizontal offset of 10 and no vertical offset.
 */
package unnamed;

public class LittleBullet extends Bullet
{
    //piture dimensions
    static int WIDTH=4;
    static int HEIGHT=5;
    static int bulletSpeed=6;
        
    public LittleBullet() throws Exception
    {
        super("/pics/LittleBullet.png", WIDTH, HEIGHT);
        super.Xoffset=10;
        super.Yoffset= 0;
        System.out.print("little bullet created");
    }
}
