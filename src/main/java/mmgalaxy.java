/**
 * Renders a rotating 3D star field into the host's pixel buffer, one frame per call. prep_back
 * must run first: it binds the host, reads the display settings from host parameters and fills
 * points with either a random ball or three rings. Each animate call prepares the background
 * (copy, halve or fire), optionally blurs, projects every point through the current rotation into
 * screenCoords, then draws a glow around each projected star and advances the angles. animate2 is
 * a separate pass that, when fade is on, adds the host's background colour to every pixel with
 * per-channel clamping.
 */
class mmgalaxy implements morphmenub {

	morphmenu host;
	float rotX;
	float rotY;
	float rotZ;
	/**
	 * 0 copies the background each frame, 1 halves the previous frame, 2 runs the fire effect; set
	 * in prep_back.
	 */
	int mode;
	int star = 1;
	int blur;
	int fade;	

	/**
	 * Packed as x0,y0,z0,x1,y1,z1..., so it needs 3*numPoints entries.
	 */
	float [] points; // x,y,z of every star
	int numPoints;
	/**
	 * Packed as x0,y0,x1,y1..., rewritten by project every frame and read by glowStars.
	 */
	int [] screenCoords; // array of x,y values for Stars
	int color;
	int firered; int firegreen; int fireblue;
	/**
	 * Added to each rotated depth before the perspective divide, so points on the origin sit 400
	 * units from the viewer.
	 */
	int viewDist =400;

	/**
	 * The order matters: the background step must come before the blur and the glow so the stars
	 * are drawn last and stay sharp for one frame.
	 */
	public final void animate()  {
		if (mode == 0) {System.arraycopy(host.backgroundPixels, 0, host.pixels, 0, host.pixelCount);}
		else if (mode == 1) {
			int[] pixels = host.pixels;

            // Clears the lowest bit of each channel so the shift does not bleed into the next channel
            final int RGB_MASK = 0xFEFEFE;

            // Example: 0x80FF01 masked gives 0x80FE00 and shifted gives 0x407F00, each channel
            // halved independently.
            for (int i = 0, count = host.screenWidth * host.screenHeight; i < count; i++)
            {
                int v = pixels[i] & RGB_MASK;

                // Divide every channel by 2
                v >>>= 1;

                pixels[i] = v;
            }
        }
		else if (mode == 2) {screen_fire();}
		s_filter();
		project();
		glowStars();
		// The double constants are added to float fields through compound assignment, which
		// narrows back to float.
		rotX += 0.08D;
		rotY += 0.04D;
		rotZ += 0.03D;
	}

	public final void animate2()
	{
		if (fade == 1)
		{
			final int mask = 0xFEFEFE;
			final int count = host.pixelCount;
			final int[] pixels = host.pixels;
			final int backColor = host.backColor;

			for (int i = 0; i < count; i++)
			{
				// saturating per-channel add of the background colour
				int v = ((pixels[i] & mask) + (backColor & mask)); 
				// Bits 8, 16 and 24 hold each channel's carry; subtracting the carry shifted down
				// by 8 turns it into 0xFF for that channel, e.g. blue 0xC0 + 0x60 = 0x120 ORed
				// with 0xFF gives a full blue.
				pixels[i] = (v | ((v & 0x1010100) - ((v & 0x1010100) >> 8)));
			}
		}
	}
	
    mmgalaxy()
    {
        numPoints = 4800;
    }
    
	public void prep_back(morphmenu obj)
	{
		host = obj;
		// The colour parameter is parsed as hexadecimal, so it has no prefix.
		color = Integer.valueOf(host.getParameter(decryptString("\033\102\113\062\021\007\132\105\062")), 16);
		star = host.getParameter(decryptString("\033\102\113\062\006\021\106\117")).equals(decryptString("\032\137\104\047\001")) ? 1 : 0;
		// Mode becomes 2 for the first literal, 1 for the second and 0 for anything else.
		mode = host.getParameter(decryptString("\033\102\113\062\037\007\122\117")).equals(decryptString("\016\137\130\045")) ? 2 : host.getParameter(decryptString("\033\102\113\062\037\007\122\117")).equals(decryptString("\034\104\113\051\036\033")) ? 1 : 0;
		// These three are parsed as decimal; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		firered = Integer.valueOf(host.getParameter(decryptString("\016\137\130\045\000\015\122")));
		firegreen = Integer.valueOf(host.getParameter(decryptString("\016\137\130\045\025\032\123\117\056")));
		fireblue = Integer.valueOf(host.getParameter(decryptString("\016\137\130\045\020\004\103\117")));
		blur = host.getParameter(decryptString("\012\132\137\062")).equals(decryptString("\021\123\131")) ? 1 : 0;
		fade = host.getParameter(decryptString("\016\127\116\045")).equals(decryptString("\021\123\131")) ? 1 : 0;	
		
		// Both arrays are sized from numPoints set in the constructor, so it must not change after
		// this point.
		screenCoords = new int[numPoints*2];
        points = new float[numPoints*3];
        
        int c=0;
        if (star == 0)
		{
            for (int i = 0; i < numPoints; i++) // генерация точек сферы
            {
                // The radius is uniform in 0..200, so points crowd toward the centre rather than
                // filling the ball evenly.
                double e1 = 200.0 * Math.random();
                double e3 = 2 * Math.PI * Math.random();
                double e2 = Math.PI * Math.random() - Math.PI / 2;

                points[c++] = (float) (e1 *Math.cos(e2)*Math.cos(e3));
                points[c++] = (float) (e1 *Math.cos(e2)*Math.sin(e3));
                points[c++] = (float) (e1 *Math.sin(e2));
            }
		}

        else if (star == 1)
		{

            // The blocks start at float offsets 0, 4500 and 9000; after 1500 passes the last float
            // written is 13499, so the remaining 300 of the 4800 points keep their default zero
            // and project to the centre.
            int arcCount = 1500; // each pass writes one point into each of three blocks
            double e1, e2, e3;

            for (int i = 0; i < arcCount; i++)
            {
                // Half the points of the first block fall on a ring of radius 100..110 and the
                // rest on the opposite side at 220..230, giving two nested rings.
                if (Math.random() > 0.5) { e1 = 100.0 + 10 * Math.random(); }
                else { e1 = -(220.0 + 10 * Math.random()); }

                e2 = 170.0 + 10 * Math.random();

                e3 = 200.0 + 10 * Math.random();

                double angle = 2 * Math.PI * Math.random();

                points[c] = (float) (e1 * Math.cos(angle));
                points[(3*arcCount) + c] = (float) (e2 * Math.cos(angle));
                points[(6*arcCount) + c] = (float) (e3 * Math.cos(angle));
                c++;

                points[c] = (float) (e1 * Math.sin(angle));
                points[(3*arcCount) + c] = (float) (e2 * Math.sin(angle));
                points[(6*arcCount) + c] = (float) (e3 * Math.sin(angle));
                c++;

                points[c] = (float) (e1 * Math.sin(angle));
                // The middle block has z fixed at 0, so it forms a flat ring of radius 170..180.
                points[(3*arcCount) + c] = 0.0f;
                points[(6*arcCount) + c] = (float) (e3 * Math.cos(angle));
                c++;

            }
		}
	}

    final void glowStars()
    {
        int maxX = host.screenWidth - 2;
        int maxY = host.screenHeight - 2;
        int offset;
        int[] pixels = host.pixels;
        int width = host.screenWidth;
        int index = 0;

        // screenCoords holds two ints per point, so the loop runs numPoints times.
        while (index < numPoints * 2)
        {
            int x = screenCoords[index++];
            int y = screenCoords[index++];
            offset = x + y * width;
            // each ring around the star gets half the brightness of the previous one
            int c0 = color;
            // Masking with 0xFEFEFE before the shift stops each channel's low bit from spilling
            // into the channel below.
            int c1 = ((c0 & 0xFEFEFE) >>> 1);
            int c2 = ((c1 & 0xFEFEFE) >>> 1);
            int c3 = ((c2 & 0xFEFEFE) >>> 1);

            // Skipping points within 2 pixels of any edge keeps every neighbour offset, up to two
            // rows or two columns away, inside the buffer.
            if (x < 2 || x >= maxX || y < 2 || y >= maxY) continue;

            // add only while the red channel stays below the ring's limit
            if (((pixels[offset] & 0xff0000) >> 16) < 130)
                pixels[offset] += c0;

            if (((pixels[offset+1] & 0xff0000) >> 16) < 141)
                pixels[offset+1] += c1;

            if (((pixels[offset-1] & 0xff0000) >> 16) < 141)
                pixels[offset-1] += c1;

            if (((pixels[offset+width] & 0xff0000) >> 16) < 141)
                pixels[offset+width] += c1;

            if (((pixels[offset-width] & 0xff0000) >> 16) < 141)
                pixels[offset-width] += c1;


            if (((pixels[offset-2] & 0xff0000) >> 16) < 203)
                pixels[offset-2] += c2;

            if (((pixels[offset+2] & 0xff0000) >> 16) < 203)
                pixels[offset+2] += c2;

            if (((pixels[offset-width-width] & 0xff0000) >> 16) < 203)
                pixels[offset-width-width] += c2;

            if (((pixels[offset+width+width] & 0xff0000) >> 16) < 203)
                pixels[offset+width+width] += c2;


            if (((pixels[offset+width+1] & 0xff0000) >> 16) < 219)
                pixels[offset+width+1] += c3;

            if (((pixels[offset+width-1] & 0xff0000) >> 16) < 219)
                pixels[offset+width-1] += c3;

            if (((pixels[offset-width+1] & 0xff0000) >> 16) < 219)
                pixels[offset-width+1] += c3;

            if (((pixels[offset-width-1] & 0xff0000) >> 16) < 219)
                pixels[offset-width-1] += c3;

        }
    }

    /**
     * The loop is a do-while, so numPoints must be at least 1.
     */
    final void project()
    {
        int remaining = numPoints;
        float x = 0, y = 0, z = 0;
        float sxSz = 0, sxCz = 0, m00 = 0, m01 = 0, m02 = 0, m10 = 0, m11 = 0, m12 = 0, m20 = 0, m21 = 0, m22 = 0;
        float sinX = 0, cosX = 0, sinY = 0;
        int src = 0;
        int dst = 0;

        sinX = (float) Math.sin(rotX);
        cosX = (float) Math.cos(rotX);
        sinY = (float) Math.sin(rotY);
        float cosY = (float) Math.cos(rotY);
        float sinZ = (float) Math.sin(rotZ);
        float cosZ = (float) Math.cos(rotZ);
        sxSz = sinX * sinZ;
        sxCz = sinX * cosZ;
        // m00..m22 form one combined rotation matrix for the three angles, built once per frame
        // instead of per point.
        m00 = (sxSz * sinY) + (cosY * cosZ);
        m01 = (sxCz * sinY) - (sinZ * cosY);
        m02 = sinY * cosX;
        m10 = sinZ * cosX;
        m11 = cosX * cosZ;
        m12 = -sinX;
        m20 = (sxSz * cosY) - (sinY * cosZ);
        m21 = (sinY * sinZ) + (sxCz * cosY);
        m22 = cosX * cosY;

        // Scales are relative to a 320x200 reference times 256; at width 640, scaleX is 512, so a
        // point with X = 100 and Z = 400 lands at 100 * 512 / 400 + 320 = 448.
        float scaleX = (float) (((double) host.screenWidth / 320) * 256);
        float scaleY = (float) (((double) host.screenHeight / 200) * 256);
        float centerX = host.screenWidth / 2;
        float centerY = host.screenHeight / 2;

        do
        {
            x = points[src++];
            y = points[src++];
            z = points[src++];

            float X = x * m00 + y * m01 + z * m02;
            float Y = x * m10 + y * m11 + z * m12;
            // Only the depth is truncated to int before the divide; X and Y stay float until the
            // final cast.
            int Z = viewDist + (int) (x * m20 + y * m21 + z * m22);
            float depthScaleX = scaleX / Z;
            float depthScaleY = scaleY / Z;
            screenCoords[dst++] = (int) ((X * depthScaleX) + centerX);
            screenCoords[dst++] = (int) ((Y * depthScaleY) + centerY);
        }while (--remaining > 0);

    }

    public void s_filter()
    {
    	int[] pixels = host.pixels;
        int width = host.screenWidth;
        int height = host.screenHeight;
        // Starts at row 1, column 1 so all four neighbours exist.
        int index = width + 1;
        if(blur == 1) {
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
            	// The weights are one half for the centre and one eighth for each of four
            	// neighbours, summing to one; masking with 0xF8F8F8 clears the three bits each
            	// shift would push into the next channel.
            	pixels[index] = ((pixels[index] & 0xfefefe) >> 1) + ((pixels[index + 1] & 0xf8f8f8) >> 3) + ((pixels[index - 1] & 0xf8f8f8) >> 3)
            	        + ((pixels[index + width] & 0xf8f8f8) >> 3) + ((pixels[index - width] & 0xf8f8f8) >> 3);
                index++;
            }

            // Skips the last column of this row and the first column of the next one.
            index += 2;

        }
        }
    }
    
    public void screen_fire()
    {   
    	int x;
        int width = host.screenWidth;
        int height = host.screenHeight;
        int[] pixels = host.pixels;
    	int size = width * height;
        int backColor = host.backColor;
        for (x = 0; x < width; x++) {
            // Zeroing the bottom row makes every pixel there read as black, so no source row feeds
            // the fire from below.
            pixels[ size - width + x ] = 0;
        }
        // Each pixel is decayed and written one row up, so the picture drifts upward each frame.
        for (int y = 1; y < height; y++) {
            for (x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Example: with firered 2 and a decay of 10, red drops by 20 only if it is at
                // least 20; otherwise it is left unchanged.
                int decay = (int) (30F * host.rand());
                if (r >= firered * decay) {
                    r -= firered * decay;
                }
                if (g >= firegreen * decay) {
                    g -= firegreen * decay;
                }
                if (b >= fireblue * decay) {
                    b -= fireblue * decay;
                }
                // Fully dark pixels are replaced by the background colour, except when the source
                // is the bottom row, which leaves the row above it untouched.
                if (r == 0 && g == 0 && b == 0) {
                    if (y != height - 1)
                        pixels[ y * width + x - width ] = backColor;
                } else {
                    pixels[ y * width + x - width ] = (r << 16) | (g << 8) | b;
                }
            }
        }
    }
    
    //decode function
    private static String decryptString(java.lang.String inString) {
        // Each character is XORed with a key that cycles 104, 54, 42, 64, 114 and then restarts,
        // ending when every character has been processed.
        char[] chars = inString.toCharArray();
        int nx = 0;
        int length = chars.length;
        label0: do
        {
            int k = 0;
            int l = 104;
            do
            {
                chars[nx] = ((char)(chars[nx] ^ l));
                nx++;
                k++;
                // Checked before the key switch, so strings of any length stop exactly at their
                // last character.
                if(length == nx)
                    break label0;
                switch(k)
                {
                case 1:
                    l = 54;
                    break;

                case 2:
                    l = 42;
                    break;

                case 3:
                    l = 64;
                    break;

                case 4:
                    l = 114;
                    break;

                default:
                    // key cycle finished, start again with the first key
                    continue label0;
                }
            } while(true);
        } while(true);
        return new String(chars);
    }
    
}
