/*
 * Converts the filled paths of a shape definition into a flat triangle list in unit-square
 * coordinates and draws that list as solid-coloured triangles. buildMesh picks a path, turns it
 * into a single vertex loop through toPairs or one of the approx helpers, then hands the loop to
 * earClip. earClip relies on isConvex, containsAny and pointInTriangle to find ears. drawMesh only
 * consumes a Mesh, scaling each vertex by a pixel size and offsetting it to a screen position.
 */
package org.braretec.questory.client.rendering;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.braretec.questory.shape.ShapeDef;

/**
 * 多边形三角化：把形状路径转换为三角形网格（归一化坐标，每个三角形 6 个 float），并负责绘制。
 * 采用一个简化的 ear clipping 算法，适合简单多边形，复杂时精度可能下降。
 */
public class ShapeTessellator {
    /**
     * Holds six floats per triangle (x,y for three corners), so triCount is verts.length/6; for
     * example, 18 floats give 3 triangles.
     */
    public static class Mesh { public final float[] verts; public final int triCount; public Mesh(float[] v){verts=v; triCount=v.length/6;} }

    /**
     * Returns the mesh of the first fill path whose loop has at least three points and clips to at
     * least one triangle; paths that fail fall through to the next, and null means no path
     * produced one.
     */
    public static Mesh buildMesh(ShapeDef def) {
        if (def == null || def.paths == null || def.paths.isEmpty()) return null;
        // 取第一个能生成网格的 fill path 作为本次网格源
        for (ShapeDef.Path p : def.paths) {
            if (!p.fill) continue;
            // A null type is treated as polygon, and any unrecognised type is also read from the
            // flat point list.
            List<double[]> loop = switch ((p.type==null?"polygon":p.type.toLowerCase())) {
                case "polygon" -> toPairs(p.points);
                case "circle" -> approxCircle(p.num.getOrDefault("cx", .5), p.num.getOrDefault("cy", .5), p.num.getOrDefault("r", .48), 48);
                case "ellipse" -> approxEllipse(p.num.getOrDefault("cx", .5), p.num.getOrDefault("cy", .5), p.num.getOrDefault("rx", .48), p.num.getOrDefault("ry", .30), 48);
                // When ry is absent it falls back to rx, so a single rx gives circular corners.
                case "rounded_rect" -> approxRoundedRect(p.num.getOrDefault("x", .1), p.num.getOrDefault("y", .1), p.num.getOrDefault("w", .8), p.num.getOrDefault("h", .8), p.num.getOrDefault("rx", .12), p.num.getOrDefault("ry", p.num.getOrDefault("rx", .12)), 12);
                // The rotation is given in degrees; the default of -90 puts the first outer point
                // straight up in a y-down space.
                case "star" -> approxStar(p.num.getOrDefault("cx", .5), p.num.getOrDefault("cy", .5), (int)Math.round(p.num.getOrDefault("points", 5.0)), p.num.getOrDefault("innerR", .25), p.num.getOrDefault("outerR", .48), Math.toRadians(p.num.getOrDefault("rotation", -90.0)), 1);
                case "gear" -> approxGear(p.num.getOrDefault("cx", .5), p.num.getOrDefault("cy", .5), (int)Math.round(p.num.getOrDefault("teeth", 10.0)), p.num.getOrDefault("innerR", .30), p.num.getOrDefault("outerR", .48));
                default -> toPairs(p.points);
            };
            // Fewer than three points cannot enclose area, so the path is skipped rather than
            // returned empty.
            if (loop == null || loop.size() < 3) continue;
            // ear clipping
            float[] tris = earClip(loop);
            if (tris == null || tris.length < 6) continue;
            return new Mesh(tris);
        }
        return null;
    }

    /**
     * 在 GuiGraphics 上绘制三角形网格。
     * @param x,y 左上
     * @param size 像素边长
     * @param argb 颜色（带 alpha）
     */
    public static void drawMesh(class_332 graphics, Mesh mesh, int x, int y, int size, int argb) {
        if (mesh == null || mesh.triCount == 0) return;
        // Vertices are transformed by the graphics object's current matrix, so any translation or
        // scale already applied to it also applies to the mesh.
        Matrix4f matrix = graphics.method_51448().method_23760().method_23761();
        RenderSystem.setShader(class_757::method_34540);
        class_287 buf = class_289.method_1348().method_1349();
        buf.method_1328(class_293.class_5596.field_27379, class_290.field_1576);
        // Splits packed ARGB into 0..1 floats; for example, 0x80FF0000 gives a≈0.502, r=1, g=0,
        // b=0.
        float a = ((argb>>>24)&0xFF)/255f; float r=((argb>>>16)&0xFF)/255f; float g=((argb>>>8)&0xFF)/255f; float b=(argb&0xFF)/255f;
        float[] v = mesh.verts;
        for (int i=0;i<v.length;i+=6) {
            // Unit coordinates are scaled by size and offset by the top-left; for example,
            // (0.5,0.25) with x=10, y=20, size=64 lands at (42,36).
            float x1 = x + v[i]*size, y1 = y + v[i+1]*size;
            float x2 = x + v[i+2]*size, y2 = y + v[i+3]*size;
            float x3 = x + v[i+4]*size, y3 = y + v[i+5]*size;
            buf.method_22918(matrix, x1, y1, 0.0F).method_22915(r,g,b,a).method_1344();
            buf.method_22918(matrix, x2, y2, 0.0F).method_22915(r,g,b,a).method_1344();
            buf.method_22918(matrix, x3, y3, 0.0F).method_22915(r,g,b,a).method_1344();
        }
        // Culling is turned off so triangles show whichever winding earClip produced.
        RenderSystem.disableCull();
        class_286.method_43433(buf.method_1326());
    }

    // 辅助：把扁平坐标 [x0,y0,x1,y1,...] 转换成点对列表
    private static List<double[]> toPairs(List<Double> flat){
        if (flat == null) return null; List<double[]> out = new ArrayList<>();
        // A trailing unpaired value is dropped; five values give two points.
        for(int i=0;i+1<flat.size();i+=2) out.add(new double[]{flat.get(i), flat.get(i+1)});
        return out;
    }
    private static List<double[]> approxCircle(double cx, double cy, double r, int seg){
        List<double[]> pts = new ArrayList<>(seg);
        // Samples seg evenly spaced angles without repeating the start point; 48 segments means
        // 7.5° steps.
        for(int i=0;i<seg;i++){ double a = Math.toRadians(i/(double)seg*360.0); pts.add(new double[]{cx + r*Math.cos(a), cy + r*Math.sin(a)}); }
        return pts;
    }
    private static List<double[]> approxEllipse(double cx, double cy, double rx, double ry, int seg){
        List<double[]> pts = new ArrayList<>(seg);
        for(int i=0;i<seg;i++){ double a = Math.toRadians(i/(double)seg*360.0); pts.add(new double[]{cx + rx*Math.cos(a), cy + ry*Math.sin(a)}); }
        return pts;
    }
    private static List<double[]> approxRoundedRect(double x, double y, double w, double h, double rx, double ry, int cornerSeg){
        List<double[]> pts = new ArrayList<>();
        // Corner radii are clamped to between zero and half the width or height, so oversized
        // radii cannot make opposite corners overlap.
        double r = Math.max(0, Math.min(rx, w/2)); double ry2 = Math.max(0, Math.min(ry, h/2));
        // 左上角: 180..270
        for(int i=0;i<=cornerSeg;i++){ double a = Math.toRadians(180 + i*(90.0/cornerSeg)); pts.add(new double[]{x + r + r*Math.cos(a), y + ry2 + ry2*Math.sin(a)}); }
        for(int i=0;i<=cornerSeg;i++){ double a = Math.toRadians(270 + i*(90.0/cornerSeg)); pts.add(new double[]{x + w - r + r*Math.cos(a), y + ry2 + ry2*Math.sin(a)}); }
        for(int i=0;i<=cornerSeg;i++){ double a = Math.toRadians(0 + i*(90.0/cornerSeg)); pts.add(new double[]{x + w - r + r*Math.cos(a), y + h - ry2 + ry2*Math.sin(a)}); }
        for(int i=0;i<=cornerSeg;i++){ double a = Math.toRadians(90 + i*(90.0/cornerSeg)); pts.add(new double[]{x + r + r*Math.cos(a), y + h - ry2 + ry2*Math.sin(a)}); }
        return pts;
    }
    private static List<double[]> approxStar(double cx, double cy, int points, double innerR, double outerR, double rot, int dummy){
        List<double[]> pts = new ArrayList<>(points*2);
        // With 5 points the step is 36°, producing 10 vertices in which even indices sit on outerR
        // and odd ones on innerR.
        double step = Math.PI/points;  // 内外顶点交替，每步半个角距
        for(int i=0;i<points*2;i++){
            double r = (i%2==0) ? outerR : innerR;
            double a = rot + i*step;
            pts.add(new double[]{cx + r*Math.cos(a), cy + r*Math.sin(a)});
        }
        return pts;
    }
    private static List<double[]> approxGear(double cx, double cy, int teeth, double innerR, double outerR){
        List<double[]> pts = new ArrayList<>(teeth*4);
        // For 10 teeth the period is 36°, and each tooth adds four points at 15%, 40%, 65% and 90%
        // of it, only the 40% point lying on outerR.
        double period = (2*Math.PI)/Math.max(3,teeth);
        for(int i=0;i<teeth;i++){
            double base=i*period;
            pts.add(new double[]{cx + innerR*Math.cos(base+period*0.15), cy + innerR*Math.sin(base+period*0.15)});
            pts.add(new double[]{cx + outerR*Math.cos(base+period*0.40), cy + outerR*Math.sin(base+period*0.40)});
            pts.add(new double[]{cx + innerR*Math.cos(base+period*0.65), cy + innerR*Math.sin(base+period*0.65)});
            pts.add(new double[]{cx + innerR*Math.cos(base+period*0.90), cy + innerR*Math.sin(base+period*0.90)});
        }
        return pts;
    }

    // 极简 ear clipping（适合简单多边形）
    private static float[] earClip(List<double[]> poly) {
        int n = poly.size(); if (n < 3) return null;
        List<double[]> p = new ArrayList<>(poly); List<Float> tris = new ArrayList<>();
        // 统一顶点顺序，使 isConvex 对任意绕向的输入都成立
        double area2 = 0;
        // Computes twice the signed shoelace area; a positive sum means the loop is reversed so
        // that every input reaches the clipping loop with one winding, which isConvex's sign test
        // depends on.
        for (int k=0;k<p.size();k++){ double[] s=p.get(k), t=p.get((k+1)%p.size()); area2 += s[0]*t[1]-t[0]*s[1]; }
        if (area2 > 0) Collections.reverse(p);
        int guard = 0;
        // Each pass removes one vertex, so a convex n-gon yields n-2 triangles; the guard caps the
        // number of passes.
        while (p.size() >= 3 && guard++ < 10000) {
            int m = p.size(); boolean clipped=false;
            for (int i=0;i<m;i++){
                int i0=(i+m-1)%m, i1=i, i2=(i+1)%m;
                double[] a=p.get(i0), b=p.get(i1), c=p.get(i2);
                // An ear must be convex at b and contain no other remaining vertex, otherwise
                // cutting it would cover area outside the polygon.
                if (!isConvex(a,b,c)) continue; if (containsAny(p,i0,i1,i2,a,b,c)) continue;
                // 输出三角 a,b,c
                tris.add((float)a[0]); tris.add((float)a[1]);
                tris.add((float)b[0]); tris.add((float)b[1]);
                tris.add((float)c[0]); tris.add((float)c[1]);
                p.remove(i1); clipped=true; break;
            }
            // When no ear is found the passes stop and the triangles collected so far are
            // returned.
            if (!clipped) break;
        }
        float[] out = new float[tris.size()]; for(int i=0;i<tris.size();i++) out[i]=tris.get(i); return out;
    }
    private static boolean isConvex(double[] a, double[] b, double[] c){
        // This is the z component of (b-a)×(c-a); its sign gives the turn direction at b for the
        // winding fixed in earClip.
        double cross = (b[0]-a[0])*(c[1]-a[1]) - (b[1]-a[1])*(c[0]-a[0]);
        return cross < 0; // 叉积为负视为凸顶点
    }
    private static boolean containsAny(List<double[]> poly, int i0,int i1,int i2, double[] a,double[] b,double[] c){
        // Only the vertices still remaining are tested, and the ear's own three corners are
        // skipped.
        for (int i=0;i<poly.size();i++){ if (i==i0||i==i1||i==i2) continue; double[] p=poly.get(i); if (pointInTriangle(p[0],p[1],a,b,c)) return true; }
        return false;
    }
    private static boolean pointInTriangle(double x,double y,double[] a,double[] b,double[] c){
        double v0x=c[0]-a[0], v0y=c[1]-a[1];
        double v1x=b[0]-a[0], v1y=b[1]-a[1];
        double v2x=x-a[0], v2y=y-a[1];
        double dot00=v0x*v0x+v0y*v0y;
        double dot01=v0x*v1x+v0y*v1y;
        double dot02=v0x*v2x+v0y*v2y;
        double dot11=v1x*v1x+v1y*v1y;
        double dot12=v1x*v2x+v1y*v2y;
        // The denominator cannot be negative, so the max only keeps degenerate triangles from
        // dividing by zero.
        double inv=1.0/Math.max(1e-9, (dot00*dot11-dot01*dot01));
        double u=(dot11*dot02-dot01*dot12)*inv;
        double v=(dot00*dot12-dot01*dot02)*inv;
        // Points on edges ab and ac count as inside, while points on edge bc are excluded by the
        // strict u+v<1.
        return u>=0 && v>=0 && (u+v)<1;
    }
}
