/*
 * Converts coordinates between two systems using a grid of offsets read from a stream into static
 * arrays. getInstance loads the grid on its first call. s2c and c2s then interpolate bilinearly
 * between the four surrounding grid values and refine the point over ten passes, returning the
 * input unchanged when it lies outside the grid's range.
 */
package com.fenlero.campus.utils;

import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * 坐标偏移校正：偏移数据从文件流读入数组，再按网格插值转换坐标
 */
public class ModifyOffset {
	/**
	 * 660 columns by 450 rows of 0.1-degree cells (x from 72, y from 10) gives 297000 entries per
	 * axis. The arrays are static, so every instance shares them.
	 */
	static double[] xOffsets = new double[297000];
	static double[] yOffsets = new double[297000];

    /**
     * 将文件流读入数组
     * @param is
     * @throws Exception
     */
    private ModifyOffset(InputStream is) throws Exception{
        init(is);
    }

    /**
     * 单例模式
     * @param is
     * @return
     * @throws Exception
     */
	private static ModifyOffset modifyOffset;
    public static synchronized ModifyOffset getInstance(InputStream is) throws Exception{
        // Only the first call reads its stream; later calls get the same instance, and their
        // stream is neither read nor closed.
        if (modifyOffset==null){
            modifyOffset = new ModifyOffset(is);
        }
        return modifyOffset;
    }


    /**
	 * 初始化文件流
	 * @param inputStream
	 * @throws Exception
	 */
	public void init(InputStream inputStream) throws Exception {
			ObjectInputStream in = new ObjectInputStream(inputStream);
			int i = 0;
			try {
				while (in.available() > 0) {
					// The stream holds x and y values interleaved as scaled ints: even reads go to
					// xOffsets and odd reads to yOffsets at the same index, each divided by
					// 100000.
					if ((i & 1) == 1)
						yOffsets[i - 1 >> 1] = in.readInt() / 100000.0;
					else
						xOffsets[i >> 1] = in.readInt() / 100000.0;
					++i;
				}
			} finally {
				if (in != null)
					in.close();
			}
	}

	/**
	 * 位置转换:加上偏移量
	 * @param pt 要转换的点
	 * @return 转换完成后的点，超出范围时返回原点
	 */
	public PointDouble s2c(PointDouble pt) {
		double x = pt.x, y = pt.y;
		for (int cnt = 10; cnt-- > 0;) {
			if (x < 71.9989 || x > 137.8998 || y < 9.9997 || y > 54.8996)
				return pt;
			// For x 100.05 and y 20.13: ix is 280, iy is 101, dx is about 0.5 and dy about 0.3, so
			// the four samples are at indexes 66940, 66941, 67600 and 67601.
			int ix = (int) (10 * (x - 72));
			int iy = (int) (10 * (y - 10));
			double dx = 10 * (x - 72 - ix * 0.1);
			double dy = 10 * (y - 10 - iy * 0.1);
			// The +x and -x cancel, so each pass sets x to half of pt.x plus the interpolated grid
			// value at the current point.
			x = (pt.x + x + (1 - dx) * (1 - dy) * xOffsets[iy * 660 + ix]
					+ (1 - dy) * dx * xOffsets[iy * 660 + ix + 1] + dx * dy
					* xOffsets[iy * 660 + ix + 661] + (1 - dx) * dy
					* xOffsets[iy * 660 + ix + 660] - x) / 2;
			y = (pt.y + y + (1 - dx) * (1 - dy) * yOffsets[iy * 660 + ix]
					+ (1 - dy) * dx * yOffsets[iy * 660 + ix + 1] + dx * dy
					* yOffsets[iy * 660 + ix + 661] + (1 - dx) * dy
					* yOffsets[iy * 660 + ix + 660] - y) / 2;
		}
		return new PointDouble(x, y);
	}

	/**
	 * 位置转换:减去偏移量
     * @param pt 要转换的位置
	 * @return 转换完成后的位置，超出范围时返回原位置
	 */
	public PointDouble c2s(PointDouble pt) {
		double x = pt.x, y = pt.y;
		for (int cnt = 10; cnt-- > 0;) {
			if (x < 71.9989 || x > 137.8998 || y < 9.9997 || y > 54.8996)
				return pt;
			int ix = (int) (10 * (x - 72));
			int iy = (int) (10 * (y - 10));
			double dx = 10 * (x - 72 - ix * 0.1);
			double dy = 10 * (y - 10 - iy * 0.1);
			// Each pass moves x by half of (pt.x minus the interpolated grid value), so x stops
			// changing once the grid value at x equals pt.x.
			x = (pt.x + x - (1 - dx) * (1 - dy) * xOffsets[iy * 660 + ix]
					- (1 - dy) * dx * xOffsets[iy * 660 + ix + 1] - dx * dy
					* xOffsets[iy * 660 + ix + 661] - (1 - dx) * dy
					* xOffsets[iy * 660 + ix + 660] + x) / 2;
			y = (pt.y + y - (1 - dx) * (1 - dy) * yOffsets[iy * 660 + ix]
					- (1 - dy) * dx * yOffsets[iy * 660 + ix + 1] - dx * dy
					* yOffsets[iy * 660 + ix + 661] - (1 - dx) * dy
					* yOffsets[iy * 660 + ix + 660] + y) / 2;
		}
		return new PointDouble(x, y);
	}

    /**
     * 坐标点：封装x、y两个double值
     */
	public static class PointDouble {

		public double x;
		public double y;

		public PointDouble(double x, double y) {
			this.x = x;
			this.y = y;
		}

        @Override
        public String toString() {
            return "x="+x+", y="+y;
        }
    }
	
}
