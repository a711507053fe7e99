/*
 * Turns White Space plates, whose centres lie in space around the point E0, into 2D screen
 * transforms for a given yaw and pitch. A view builds an orthonormal basis from the angles and
 * moves the eye NECK metres forward along it. project() then maps each plate's centre to the
 * screen and builds a matrix from the perspective Jacobian, blended towards a uniform scale.
 * local() and contains() use that matrix in reverse for hit tests, and aim() finds the angles that
 * bring a point to the centre of the view.
 */
package cyou.rimuru.shootingstardemo.client.magic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Projects White Space's flat plates, placed on a sphere around the neck-offset eye, to the
 * screen as affine transforms. Each plate keeps one centre in space; its screen position,
 * scale, rotation and depth follow from the projection.
 */
@Environment(EnvType.CLIENT)
final class WhiteSpaceView {
	static final float FOV_Y = 70f;
	static final float NECK = 0.12f;
	static final float R = 1.88f;
	/**
	 * Degrees of arc taken up by one plate pixel, used by dir() for plate coordinates.
	 */
	static final float DEG = 0.17f;
	/** Size in space of one plate pixel: {@link #DEG} degrees seen at radius {@link #R}. */
	static final float K = (float) (R * Math.tan(Math.toRadians(DEG)));
	/**
	 * Plates closer than this along the view direction are culled.
	 */
	static final float NEAR = 0.25f;
	static final float PERSPECTIVE = 0.35f;
	/**
	 * Fixed centre of the sphere on which plates are placed, set NECK metres out along +z.
	 */
	static final Vector3f E0 = new Vector3f(0f, 0f, NECK);

	final float width;
	final float height;
	final float focal;
	final Vector3f f;
	final Vector3f r;
	final Vector3f u;
	final Vector3f eye;

	WhiteSpaceView(float yaw, float pitch, float width, float height) {
		this.width = width;
		this.height = height;
		// Pixels per unit at depth one, e.g. height 480 gives 240 / tan(35°), about 342.8.
		this.focal = (float) (height * 0.5 / Math.tan(Math.toRadians(FOV_Y * 0.5)));
		double psi = Math.toRadians(yaw);
		double theta = Math.toRadians(pitch);
		float sp = (float) Math.sin(psi);
		float cp = (float) Math.cos(psi);
		float st = (float) Math.sin(theta);
		float ct = (float) Math.cos(theta);
		// Forward, right and up; yaw 0 and pitch 0 give f=(0,0,1), r=(1,0,0), u=(0,1,0), and
		// positive pitch tilts f downward.
		this.f = new Vector3f(sp * ct, -st, cp * ct);
		this.r = new Vector3f(cp, 0f, -sp);
		this.u = new Vector3f(sp * st, ct, cp * st);
		// The eye follows the head, unlike E0, which stays fixed.
		this.eye = new Vector3f(f).mul(NECK);
	}

	/**
	 * x and y count plate pixels of angle, each DEG degrees; (0,0) points straight along +z.
	 */
	static Vector3f dir(float x, float y) {
		double a = Math.toRadians(x * DEG);
		double b = Math.toRadians(y * DEG);
		return new Vector3f(
				(float) (Math.sin(a) * Math.cos(b)),
				(float) Math.sin(b),
				(float) (Math.cos(a) * Math.cos(b)));
	}

	static Vector3f onSphere(float x, float y, float radius) {
		return dir(x, y).mul(radius).add(E0);
	}

	@Environment(EnvType.CLIENT)
	static final class Plate {
		final String id;
		final Vector3f centre;
		final Vector3f a = new Vector3f();
		final Vector3f b = new Vector3f();
		final int w;
		final int h;

		int kind;
		int index = -1;
		float alpha = 1f;
		float content = 1f;
		float sx = 1f;
		float sy = 1f;
		float pivotX;
		float pivotY;
		float shake;
		boolean interactive;
		float perspective = PERSPECTIVE;
		boolean round;
		Object ref;

		Matrix3x2f m;
		float depth;
		float dist;
		float sortDist = Float.NaN;

		Plate(String id, Vector3f centre, int w, int h) {
			this.id = id;
			this.centre = centre;
			this.w = w;
			this.h = h;
			this.pivotX = w * 0.5f;
			this.pivotY = h * 0.5f;
			// a is the horizontal tangent and b is a cross n; for a centre straight ahead,
			// a=(1,0,0) and b=(0,-1,0), so plate y runs downward like screen y.
			Vector3f n = new Vector3f(centre).sub(E0).normalize();
			a.set(n.z, 0f, -n.x).normalize();
			a.cross(n, b);
		}

		/**
		 * Moves the centre towards E0 along its radius, so a positive value brings the plate
		 * closer.
		 */
		Plate lift(float metres) {
			Vector3f n = new Vector3f(centre).sub(E0).normalize();
			centre.sub(n.mul(metres));
			return this;
		}

		Vector3f point(float x, float y) {
			return new Vector3f(centre).add(new Vector3f(a).mul((x - w * 0.5f) * K))
					.add(new Vector3f(b).mul((y - h * 0.5f) * K));
		}

		/**
		 * Maps a screen point into plate pixels; gives null when the plate was culled or its
		 * matrix is close to singular.
		 */
		Vector2f local(float x, float y) {
			if (m == null || Math.abs(m.determinant()) < 1.0e-6f) return null;
			return new Matrix3x2f(m).invert().transformPosition(x, y, new Vector2f());
		}

		boolean contains(Vector2f p) {
			if (p == null) return false;
			// Round plates accept only points inside the inscribed circle.
			if (round) return p.distance(w * 0.5f, h * 0.5f) <= Math.min(w, h) * 0.5f;
			return p.x >= 0f && p.y >= 0f && p.x <= w && p.y <= h;
		}
	}

	boolean project(Plate p) {
		Vector3f d = new Vector3f(p.centre).sub(eye);
		// A set sortDist replaces the distance from E0 when plates are ordered.
		p.dist = Float.isNaN(p.sortDist) ? p.centre.distance(E0) : p.sortDist;
		float x0 = d.dot(r);
		float y0 = d.dot(u);
		float z0 = d.dot(f);
		p.depth = z0;
		// Culls plates behind NEAR or more than six times their depth off-axis, about 80.5
		// degrees.
		if (z0 < NEAR || Math.abs(x0) > z0 * 6f || Math.abs(y0) > z0 * 6f) {
			p.m = null;
			return false;
		}

		float sx0 = width * 0.5f + focal * x0 / z0;
		float sy0 = height * 0.5f - focal * y0 / z0;
		// How far the screen point moves, per metre, along a and b; the rotation between them is
		// removed before blending.
		float j00 = jx(p.a, x0, z0);
		float j01 = jy(p.a, y0, z0);
		float j10 = jx(p.b, x0, z0);
		float j11 = jy(p.b, y0, z0);
		float turn = (float) Math.atan2(j01 - j10, j00 + j11);
		float cos = (float) Math.cos(turn);
		float sin = (float) Math.sin(turn);

		// Blend the true perspective Jacobian, with its rotation removed, towards a flat scale.
		float s00 = cos * j00 + sin * j01;
		float s01 = -sin * j00 + cos * j01;
		float s10 = cos * j10 + sin * j11;
		float s11 = -sin * j10 + cos * j11;
		// The flat part is a uniform scale of focal over the straight distance to the eye.
		float flat = focal / d.length() * (1f - p.perspective);
		s00 = flat + p.perspective * s00;
		s01 = p.perspective * s01;
		s10 = p.perspective * s10;
		s11 = flat + p.perspective * s11;

		float m00 = K * (cos * s00 - sin * s01);
		float m01 = K * (sin * s00 + cos * s01);
		float m10 = K * (cos * s10 - sin * s11);
		float m11 = K * (sin * s10 + cos * s11);
		// Offsets so that the plate's middle pixel (w/2, h/2) lands on the projected centre.
		float m20 = sx0 - m00 * p.w * 0.5f - m10 * p.h * 0.5f;
		float m21 = sy0 - m01 * p.w * 0.5f - m11 * p.h * 0.5f;
		Matrix3x2f m = new Matrix3x2f(m00, m01, m10, m11, m20, m21);
		if (p.sx != 1f || p.sy != 1f || p.shake != 0f) {
			// Scales about the pivot; shake enters only the first translate, so the net effect is
			// a sideways move of shake plate pixels.
			m.translate(p.pivotX + p.shake, p.pivotY).scale(p.sx, p.sy).translate(-p.pivotX, -p.pivotY);
		}
		p.m = m;
		return true;
	}

	private float jx(Vector3f v, float x0, float z0) {
		// Derivative of focal·x/z along v, by the quotient rule.
		return focal * (v.dot(r) * z0 - x0 * v.dot(f)) / (z0 * z0);
	}

	private float jy(Vector3f v, float y0, float z0) {
		// Negated because screen y grows downward.
		return -focal * (v.dot(u) * z0 - y0 * v.dot(f)) / (z0 * z0);
	}

	/**
	 * The yaw and pitch, in degrees, that look at the target from the neck-offset eye, found by
	 * fixed-point iteration.
	 */
	static float[] aim(Vector3f target) {
		// Starts from the yaw that ignores the eye offset; each pass then moves the eye to the
		// current angles and aims again, six passes in all.
		double psi = Math.atan2(target.x - E0.x, target.z);
		double theta = 0d;
		for (int i = 0; i < 6; i++) {
			Vector3f eye = new Vector3f(
					(float) (Math.sin(psi) * Math.cos(theta)),
					(float) -Math.sin(theta),
					(float) (Math.cos(psi) * Math.cos(theta))).mul(NECK);
			Vector3f d = new Vector3f(target).sub(eye);
			psi = Math.atan2(d.x, d.z);
			// Negated because positive pitch looks down, matching the basis in the constructor.
			theta = -Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z));
		}
		return new float[] { (float) Math.toDegrees(psi), (float) Math.toDegrees(theta) };
	}
}
