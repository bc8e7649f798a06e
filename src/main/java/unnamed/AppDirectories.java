/*
 * Resolves the app's working directories and makes sure each one exists before handing it out: the
 * internal cache and files directories come from the Context, and the external cache and files
 * directories sit on shared storage. The RequestContext constructor captures the Context, a
 * subdirectory path and an "Android/<package>" prefix. Every getter dereferences that state, so
 * only instances built through that constructor can serve requests. Each getter picks a candidate
 * File and passes it through ensureDirectory, which creates missing directories and turns a null
 * candidate or a failed mkdirs into a logged null result. The external getters first consult
 * isExternalStorageMounted and, below API 8, build the path by hand from the storage root, the
 * prefix and path.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class AppDirectories implements DirectoryProvider {

	/**
	 * Source of the cache and files directories; stays null after the no-argument constructor, and
	 * every getter dereferences it.
	 */
	private Context context;
	/**
	 * Subdirectory appended under cache/ or files/, but only on the pre-API-8 external branches.
	 */
	private String path;
	/**
	 * Built once in the constructor so both external fallbacks share the same "Android/<package>"
	 * prefix.
	 */
	private String packageRelativePath;
	/**
	 * These are compile-time constants, so javac copies each value into any class that reads it;
	 * changing a value here only reaches callers after they are recompiled too.
	 */
	public static final int drawableRes23 = 2131165209;
	public static final int drawableRes24 = 2131165210;
	public static final int drawableRes27 = 2131165211;
	public static final int drawableRes28 = 2131165212;
	public static final int drawableRes29 = 2131165213;
	public static final int drawableRes30 = 2131165214;
	public static final int drawableRes31 = 2131165215;
	public static final int drawableRes32 = 2131165216;
	public static final int drawableRes33 = 2131165217;
	public static final int drawableRes34 = 2131165218;
	public static final int drawableRes35 = 2131165219;
	public static final int drawableRes36 = 2131165220;
	public static final int drawableRes37 = 2131165221;
	public static final int drawableRes38 = 2131165222;
	public static final int drawableRes39 = 2131165223;
	public static final int drawableRes40 = 2131165224;
	public static final int drawableRes41 = 2131165225;
	public static final int drawableRes42 = 2131165226;
	public static final int drawableRes401 = 2131165585;
	public static final int drawableRes43 = 2131165227;
	public static final int drawableRes44 = 2131165228;
	public static final int drawableRes45 = 2131165229;
	public static final int drawableRes46 = 2131165230;
	public static final int drawableRes47 = 2131165231;
	public static final int drawableRes48 = 2131165232;
	public static final int drawableRes49 = 2131165233;
	public static final int drawableRes0 = 2131165184;
	public static final int drawableRes73 = 2131165257;
	public static final int drawableRes74 = 2131165258;
	public static final int drawableRes75 = 2131165259;
	public static final int drawableRes76 = 2131165260;
	public static final int drawableRes77 = 2131165261;
	public static final int drawableRes78 = 2131165262;
	public static final int drawableRes79 = 2131165263;
	public static final int drawableRes80 = 2131165264;
	public static final int drawableRes81 = 2131165265;
	public static final int drawableRes82 = 2131165266;
	public static final int drawableRes83 = 2131165267;
	public static final int drawableRes84 = 2131165268;
	public static final int drawableRes85 = 2131165269;
	public static final int drawableRes86 = 2131165270;
	public static final int drawableRes87 = 2131165271;
	public static final int drawableRes88 = 2131165272;
	public static final int drawableRes89 = 2131165273;
	public static final int drawableRes90 = 2131165274;
	public static final int drawableRes91 = 2131165275;
	public static final int drawableRes92 = 2131165276;
	public static final int drawableRes93 = 2131165277;
	public static final int drawableRes94 = 2131165278;
	public static final int drawableRes95 = 2131165279;
	public static final int drawableRes96 = 2131165280;
	public static final int drawableRes97 = 2131165281;
	public static final int drawableRes98 = 2131165282;
	public static final int drawableRes50 = 2131165234;
	public static final int drawableRes51 = 2131165235;
	public static final int drawableRes52 = 2131165236;
	public static final int drawableRes53 = 2131165237;
	public static final int drawableRes54 = 2131165238;
	public static final int drawableRes55 = 2131165239;
	public static final int drawableRes56 = 2131165240;
	public static final int drawableRes57 = 2131165241;
	public static final int drawableRes58 = 2131165242;
	public static final int drawableRes59 = 2131165243;
	public static final int drawableRes60 = 2131165244;
	public static final int drawableRes61 = 2131165245;
	public static final int drawableRes62 = 2131165246;
	public static final int drawableRes63 = 2131165247;
	public static final int drawableRes64 = 2131165248;
	public static final int drawableRes65 = 2131165249;
	public static final int drawableRes66 = 2131165250;
	public static final int drawableRes402 = 2131165586;
	public static final int drawableRes403 = 2131165587;
	public static final int drawableRes67 = 2131165251;
	public static final int drawableRes393 = 2131165577;
	public static final int drawableRes68 = 2131165252;
	public static final int drawableRes69 = 2131165253;
	public static final int drawableRes70 = 2131165254;
	public static final int drawableRes71 = 2131165255;
	public static final int drawableRes72 = 2131165256;
	public static final int drawableRes1 = 2131165185;
	public static final int drawableRes124 = 2131165308;
	public static final int drawableRes125 = 2131165309;
	public static final int drawableRes126 = 2131165310;
	public static final int drawableRes127 = 2131165311;
	public static final int drawableRes128 = 2131165312;
	public static final int drawableRes129 = 2131165313;
	public static final int drawableRes130 = 2131165314;
	public static final int drawableRes131 = 2131165315;
	public static final int drawableRes132 = 2131165316;
	public static final int drawableRes133 = 2131165317;
	public static final int drawableRes134 = 2131165318;
	public static final int drawableRes135 = 2131165319;
	public static final int drawableRes136 = 2131165320;
	public static final int drawableRes137 = 2131165321;
	public static final int drawableRes138 = 2131165322;
	public static final int drawableRes139 = 2131165323;
	public static final int drawableRes395 = 2131165579;
	public static final int drawableRes140 = 2131165324;
	public static final int drawableRes141 = 2131165325;
	public static final int drawableRes396 = 2131165580;
	public static final int drawableRes142 = 2131165326;
	public static final int drawableRes143 = 2131165327;
	public static final int drawableRes144 = 2131165328;
	public static final int drawableRes145 = 2131165329;
	public static final int drawableRes146 = 2131165330;
	public static final int drawableRes147 = 2131165331;
	public static final int drawableRes99 = 2131165283;
	public static final int drawableRes100 = 2131165284;
	public static final int drawableRes101 = 2131165285;
	public static final int drawableRes102 = 2131165286;
	public static final int drawableRes103 = 2131165287;
	public static final int drawableRes104 = 2131165288;
	public static final int drawableRes105 = 2131165289;
	public static final int drawableRes106 = 2131165290;
	public static final int drawableRes107 = 2131165291;
	public static final int drawableRes108 = 2131165292;
	public static final int drawableRes109 = 2131165293;
	public static final int drawableRes110 = 2131165294;
	public static final int drawableRes111 = 2131165295;
	public static final int drawableRes112 = 2131165296;
	public static final int drawableRes113 = 2131165297;
	public static final int drawableRes114 = 2131165298;
	public static final int drawableRes115 = 2131165299;
	public static final int drawableRes116 = 2131165300;
	public static final int drawableRes117 = 2131165301;
	public static final int drawableRes118 = 2131165302;
	public static final int drawableRes119 = 2131165303;
	public static final int drawableRes120 = 2131165304;
	public static final int drawableRes121 = 2131165305;
	public static final int drawableRes122 = 2131165306;
	public static final int drawableRes123 = 2131165307;
	public static final int drawableRes420 = 2131165604;
	public static final int drawableRes2 = 2131165186;
	public static final int drawableRes171 = 2131165355;
	public static final int drawableRes172 = 2131165356;
	public static final int drawableRes173 = 2131165357;
	public static final int drawableRes174 = 2131165358;
	public static final int drawableRes175 = 2131165359;
	public static final int drawableRes176 = 2131165360;
	public static final int drawableRes177 = 2131165361;
	public static final int drawableRes178 = 2131165362;
	public static final int drawableRes179 = 2131165363;
	public static final int drawableRes180 = 2131165364;
	public static final int drawableRes181 = 2131165365;
	public static final int drawableRes182 = 2131165366;
	public static final int drawableRes183 = 2131165367;
	public static final int drawableRes184 = 2131165368;
	public static final int drawableRes185 = 2131165369;
	public static final int drawableRes186 = 2131165370;
	public static final int drawableRes187 = 2131165371;
	public static final int drawableRes188 = 2131165372;
	public static final int drawableRes189 = 2131165373;
	public static final int drawableRes190 = 2131165374;
	public static final int drawableRes191 = 2131165375;
	public static final int drawableRes192 = 2131165376;
	public static final int drawableRes193 = 2131165377;
	public static final int drawableRes194 = 2131165378;
	public static final int drawableRes195 = 2131165379;
	public static final int drawableRes196 = 2131165380;
	public static final int drawableRes148 = 2131165332;
	public static final int drawableRes149 = 2131165333;
	public static final int drawableRes150 = 2131165334;
	public static final int drawableRes151 = 2131165335;
	public static final int drawableRes152 = 2131165336;
	public static final int drawableRes153 = 2131165337;
	public static final int drawableRes154 = 2131165338;
	public static final int drawableRes397 = 2131165581;
	public static final int drawableRes155 = 2131165339;
	public static final int drawableRes156 = 2131165340;
	public static final int drawableRes157 = 2131165341;
	public static final int drawableRes158 = 2131165342;
	public static final int drawableRes159 = 2131165343;
	public static final int drawableRes160 = 2131165344;
	public static final int drawableRes161 = 2131165345;
	public static final int drawableRes162 = 2131165346;
	public static final int drawableRes163 = 2131165347;
	public static final int drawableRes164 = 2131165348;
	public static final int drawableRes165 = 2131165349;
	public static final int drawableRes166 = 2131165350;
	public static final int drawableRes404 = 2131165588;
	public static final int drawableRes167 = 2131165351;
	public static final int drawableRes168 = 2131165352;
	public static final int drawableRes169 = 2131165353;
	public static final int drawableRes421 = 2131165605;
	public static final int drawableRes170 = 2131165354;
	public static final int drawableRes3 = 2131165187;
	public static final int drawableRes223 = 2131165407;
	public static final int drawableRes224 = 2131165408;
	public static final int drawableRes225 = 2131165409;
	public static final int drawableRes226 = 2131165410;
	public static final int drawableRes227 = 2131165411;
	public static final int drawableRes228 = 2131165412;
	public static final int drawableRes229 = 2131165413;
	public static final int drawableRes230 = 2131165414;
	public static final int drawableRes231 = 2131165415;
	public static final int drawableRes232 = 2131165416;
	public static final int drawableRes233 = 2131165417;
	public static final int drawableRes234 = 2131165418;
	public static final int drawableRes235 = 2131165419;
	public static final int drawableRes405 = 2131165589;
	public static final int drawableRes236 = 2131165420;
	public static final int drawableRes237 = 2131165421;
	public static final int drawableRes238 = 2131165422;
	public static final int drawableRes239 = 2131165423;
	public static final int drawableRes240 = 2131165424;
	public static final int drawableRes241 = 2131165425;
	public static final int drawableRes242 = 2131165426;
	public static final int drawableRes243 = 2131165427;
	public static final int drawableRes244 = 2131165428;
	public static final int drawableRes245 = 2131165429;
	public static final int drawableRes246 = 2131165430;
	public static final int drawableRes247 = 2131165431;
	public static final int drawableRes197 = 2131165381;
	public static final int drawableRes198 = 2131165382;
	public static final int drawableRes199 = 2131165383;
	public static final int drawableRes200 = 2131165384;
	public static final int drawableRes201 = 2131165385;
	public static final int drawableRes202 = 2131165386;
	public static final int drawableRes203 = 2131165387;
	public static final int drawableRes204 = 2131165388;
	public static final int drawableRes205 = 2131165389;
	public static final int drawableRes206 = 2131165390;
	public static final int drawableRes207 = 2131165391;
	public static final int drawableRes208 = 2131165392;
	public static final int drawableRes209 = 2131165393;
	public static final int drawableRes210 = 2131165394;
	public static final int drawableRes211 = 2131165395;
	public static final int drawableRes212 = 2131165396;
	public static final int drawableRes213 = 2131165397;
	public static final int drawableRes214 = 2131165398;
	public static final int drawableRes215 = 2131165399;
	public static final int drawableRes216 = 2131165400;
	public static final int drawableRes217 = 2131165401;
	public static final int drawableRes218 = 2131165402;
	public static final int drawableRes219 = 2131165403;
	public static final int drawableRes220 = 2131165404;
	public static final int drawableRes221 = 2131165405;
	public static final int drawableRes222 = 2131165406;
	public static final int drawableRes4 = 2131165188;
	public static final int drawableRes270 = 2131165454;
	public static final int drawableRes271 = 2131165455;
	public static final int drawableRes272 = 2131165456;
	public static final int drawableRes273 = 2131165457;
	public static final int drawableRes274 = 2131165458;
	public static final int drawableRes275 = 2131165459;
	public static final int drawableRes276 = 2131165460;
	public static final int drawableRes409 = 2131165593;
	public static final int drawableRes410 = 2131165594;
	public static final int drawableRes277 = 2131165461;
	public static final int drawableRes278 = 2131165462;
	public static final int drawableRes279 = 2131165463;
	public static final int drawableRes280 = 2131165464;
	public static final int drawableRes281 = 2131165465;
	public static final int drawableRes282 = 2131165466;
	public static final int drawableRes283 = 2131165467;
	public static final int drawableRes284 = 2131165468;
	public static final int drawableRes285 = 2131165469;
	public static final int drawableRes286 = 2131165470;
	public static final int drawableRes411 = 2131165595;
	public static final int drawableRes412 = 2131165596;
	public static final int drawableRes413 = 2131165597;
	public static final int drawableRes414 = 2131165598;
	public static final int drawableRes415 = 2131165599;
	public static final int drawableRes416 = 2131165600;
	public static final int drawableRes417 = 2131165601;
	public static final int drawableRes248 = 2131165432;
	public static final int drawableRes249 = 2131165433;
	public static final int drawableRes250 = 2131165434;
	public static final int drawableRes406 = 2131165590;
	public static final int drawableRes407 = 2131165591;
	public static final int drawableRes251 = 2131165435;
	public static final int drawableRes408 = 2131165592;
	public static final int drawableRes252 = 2131165436;
	public static final int drawableRes253 = 2131165437;
	public static final int drawableRes254 = 2131165438;
	public static final int drawableRes255 = 2131165439;
	public static final int drawableRes256 = 2131165440;
	public static final int drawableRes257 = 2131165441;
	public static final int drawableRes394 = 2131165578;
	public static final int drawableRes258 = 2131165442;
	public static final int drawableRes259 = 2131165443;
	public static final int drawableRes260 = 2131165444;
	public static final int drawableRes261 = 2131165445;
	public static final int drawableRes262 = 2131165446;
	public static final int drawableRes263 = 2131165447;
	public static final int drawableRes264 = 2131165448;
	public static final int drawableRes265 = 2131165449;
	public static final int drawableRes266 = 2131165450;
	public static final int drawableRes267 = 2131165451;
	public static final int drawableRes268 = 2131165452;
	public static final int drawableRes269 = 2131165453;
	public static final int drawableRes5 = 2131165189;
	public static final int drawableRes418 = 2131165602;
	public static final int drawableRes419 = 2131165603;
	public static final int drawableRes311 = 2131165495;
	public static final int drawableRes312 = 2131165496;
	public static final int drawableRes313 = 2131165497;
	public static final int drawableRes314 = 2131165498;
	public static final int drawableRes315 = 2131165499;
	public static final int drawableRes316 = 2131165500;
	public static final int drawableRes317 = 2131165501;
	public static final int drawableRes318 = 2131165502;
	public static final int drawableRes319 = 2131165503;
	public static final int drawableRes320 = 2131165504;
	public static final int drawableRes321 = 2131165505;
	public static final int drawableRes322 = 2131165506;
	public static final int drawableRes323 = 2131165507;
	public static final int drawableRes324 = 2131165508;
	public static final int drawableRes325 = 2131165509;
	public static final int drawableRes326 = 2131165510;
	public static final int drawableRes327 = 2131165511;
	public static final int drawableRes328 = 2131165512;
	public static final int drawableRes329 = 2131165513;
	public static final int drawableRes330 = 2131165514;
	public static final int drawableRes331 = 2131165515;
	public static final int drawableRes332 = 2131165516;
	public static final int drawableRes333 = 2131165517;
	public static final int drawableRes334 = 2131165518;
	public static final int drawableRes287 = 2131165471;
	public static final int drawableRes288 = 2131165472;
	public static final int drawableRes289 = 2131165473;
	public static final int drawableRes290 = 2131165474;
	public static final int drawableRes398 = 2131165582;
	public static final int drawableRes291 = 2131165475;
	public static final int drawableRes292 = 2131165476;
	public static final int drawableRes293 = 2131165477;
	public static final int drawableRes294 = 2131165478;
	public static final int drawableRes295 = 2131165479;
	public static final int drawableRes296 = 2131165480;
	public static final int drawableRes297 = 2131165481;
	public static final int drawableRes298 = 2131165482;
	public static final int drawableRes299 = 2131165483;
	public static final int drawableRes300 = 2131165484;
	public static final int drawableRes301 = 2131165485;
	public static final int drawableRes302 = 2131165486;
	public static final int drawableRes303 = 2131165487;
	public static final int drawableRes304 = 2131165488;
	public static final int drawableRes305 = 2131165489;
	public static final int drawableRes306 = 2131165490;
	public static final int drawableRes399 = 2131165583;
	public static final int drawableRes307 = 2131165491;
	public static final int drawableRes308 = 2131165492;
	public static final int drawableRes309 = 2131165493;
	public static final int drawableRes310 = 2131165494;
	public static final int drawableRes400 = 2131165584;
	public static final int drawableRes361 = 2131165545;
	public static final int drawableRes362 = 2131165546;
	public static final int drawableRes363 = 2131165547;
	public static final int drawableRes364 = 2131165548;
	public static final int drawableRes365 = 2131165549;
	public static final int drawableRes366 = 2131165550;
	public static final int drawableRes367 = 2131165551;
	public static final int drawableRes368 = 2131165552;
	public static final int drawableRes369 = 2131165553;
	public static final int drawableRes370 = 2131165554;
	public static final int drawableRes371 = 2131165555;
	public static final int drawableRes372 = 2131165556;
	public static final int drawableRes373 = 2131165557;
	public static final int drawableRes374 = 2131165558;
	public static final int drawableRes375 = 2131165559;
	public static final int drawableRes376 = 2131165560;
	public static final int drawableRes377 = 2131165561;
	public static final int drawableRes378 = 2131165562;
	public static final int drawableRes379 = 2131165563;
	public static final int drawableRes380 = 2131165564;
	public static final int drawableRes381 = 2131165565;
	public static final int drawableRes382 = 2131165566;
	public static final int drawableRes383 = 2131165567;
	public static final int drawableRes384 = 2131165568;
	public static final int drawableRes385 = 2131165569;
	public static final int drawableRes386 = 2131165570;
	public static final int drawableRes335 = 2131165519;
	public static final int drawableRes336 = 2131165520;
	public static final int drawableRes337 = 2131165521;
	public static final int drawableRes338 = 2131165522;
	public static final int drawableRes339 = 2131165523;
	public static final int drawableRes340 = 2131165524;
	public static final int drawableRes341 = 2131165525;
	public static final int drawableRes342 = 2131165526;
	public static final int drawableRes343 = 2131165527;
	public static final int drawableRes344 = 2131165528;
	public static final int drawableRes345 = 2131165529;
	public static final int drawableRes346 = 2131165530;
	public static final int drawableRes347 = 2131165531;
	public static final int drawableRes348 = 2131165532;
	public static final int drawableRes349 = 2131165533;
	public static final int drawableRes350 = 2131165534;
	public static final int drawableRes351 = 2131165535;
	public static final int drawableRes352 = 2131165536;
	public static final int drawableRes353 = 2131165537;
	public static final int drawableRes354 = 2131165538;
	public static final int drawableRes355 = 2131165539;
	public static final int drawableRes356 = 2131165540;
	public static final int drawableRes357 = 2131165541;
	public static final int drawableRes358 = 2131165542;
	public static final int drawableRes359 = 2131165543;
	public static final int drawableRes360 = 2131165544;
	public static final int drawableRes6 = 2131165190;
	public static final int drawableRes387 = 2131165571;
	public static final int drawableRes388 = 2131165572;
	public static final int drawableRes389 = 2131165573;
	public static final int drawableRes390 = 2131165574;
	public static final int drawableRes391 = 2131165575;
	public static final int drawableRes392 = 2131165576;
	public static final int drawableRes7 = 2131165191;
	public static final int drawableRes8 = 2131165192;
	public static final int drawableRes9 = 2131165193;
	public static final int drawableRes10 = 2131165194;
	public static final int drawableRes11 = 2131165195;
	public static final int drawableRes12 = 2131165196;
	public static final int drawableRes13 = 2131165197;
	public static final int drawableRes14 = 2131165198;
	public static final int drawableRes15 = 2131165199;
	public static final int drawableRes16 = 2131165200;
	public static final int drawableRes17 = 2131165201;
	public static final int drawableRes18 = 2131165202;
	public static final int drawableRes19 = 2131165203;
	public static final int drawableRes20 = 2131165204;
	public static final int drawableRes21 = 2131165205;
	public static final int drawableRes22 = 2131165206;
	public static final int drawableRes23b = 2131165207;
	public static final int drawableRes24b = 2131165208;

	/**
	 * Leaves context, path and packageRelativePath null, so calling any getter on such an instance
	 * throws NullPointerException.
	 */
	public AppDirectories() {
	}

	/**
	 * The only constructor that fills the fields the getters depend on.
	 */
	public AppDirectories(RequestContext requestContext) {
		// Fails fast so that a missing Context surfaces here, not later as a NullPointerException
		// inside a getter.
		if (requestContext.getContext() == null) {
			throw new IllegalStateException("Cannot get directory before context has been set. Call Fabric.with() first");
		}

		context = requestContext.getContext();
		// Copied as is; a null path would be concatenated as the text "null" on the pre-API-8
		// external branches.
		path = requestContext.getPath();

		// For a package named p.q this yields "Android/p.q".
		packageRelativePath = "Android/" + context.getPackageName();

	}

	/**
	 * The internal cache directory normally exists already, so ensureDirectory usually just
	 * returns it; a null result means creation failed and was logged.
	 */
	@Override
	public final File getCacheDir() {
		return ensureDirectory(context.getCacheDir());
	}

	@Override
	public final File getExternalCacheDir() {
		// Stays null when storage is not mounted, which ensureDirectory then reports and returns
		// as null.
		File dir = null;

		// Checked before choosing a branch so neither branch runs against unmounted or read-only
		// storage.
		if (isExternalStorageMounted()) {
			// FROYO is API level 8, the level where Context.getExternalCacheDir becomes available;
			// that call can itself return null, which ensureDirectory absorbs.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				dir = context.getExternalCacheDir();
			} else {
				final File extDir = Environment.getExternalStorageDirectory();
				// With package p.q and path "logs" this resolves to <storage
				// root>/Android/p.q/cache/logs, built by hand because the API 8 call cannot be
				// used here.
				dir = new File(extDir, packageRelativePath + "/cache/" + path);
			}
		}

		// Creates the directory, including any missing parents, on the manual branch, where
		// nothing else has made it yet.
		return ensureDirectory(dir);
	}

	/**
	 * Same pattern as getCacheDir, for the internal files directory.
	 */
	@Override
	public final File getFilesDir() {
		return ensureDirectory(context.getFilesDir());
	}

	/**
	 * TargetApi only silences lint about the API 8 call; the runtime check below is what keeps
	 * older devices off that call.
	 */
	@Override 
	@TargetApi(Build.VERSION_CODES.FROYO)
	public final File getExternalFilesDir() {
		File dir = null;

		if (isExternalStorageMounted()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// Passing null asks for the root of the app's external files directory rather than
				// a typed subdirectory such as pictures.
				dir = context.getExternalFilesDir(null);
			} else {
				final File extDir = Environment.getExternalStorageDirectory();
				// Mirrors the cache fallback with files/ in place of cache/, so package p.q and
				// path "logs" give <storage root>/Android/p.q/files/logs.
				dir = new File(extDir, packageRelativePath + "/files/" + path);
			}

		}

		// As with the cache getter, null comes back when storage is unmounted, the platform
		// returns null, or the directory cannot be created.
		return ensureDirectory(dir);
	}

	/*
     * private methods
     */

	private static File ensureDirectory(File file) {
		// A null candidate is logged at info level and yields null, so callers must handle a null
		// return from every getter.
		if (file != null) {
			// exists() is checked first because mkdirs() returns false for a path that is already
			// there; without it an existing directory would be reported as a failure. exists() is
			// also true for a plain file, in which case that file is returned as is.
			if (file.exists() || file.mkdirs()) {
				return file;
			} else {
				// Reached only when the path was absent and mkdirs could not create it or a
				// parent.
				FabricLogs.getLogger().error("Fabric", "Couldn't create file");
			}
		} else {
			FabricLogs.getLogger().info("Fabric", "Null File");
		}

		// The single failure value for both the null and the creation-failure case; callers cannot
		// tell the two apart from the result.
		return null;
	}

	/**
	 * Returns true only for the MEDIA_MOUNTED state, which means mounted with read and write
	 * access; read-only, removed, shared and every other state count as not mounted.
	 */
	private static boolean isExternalStorageMounted() {
		// Calling equals on the constant rather than on the state string keeps a null state from
		// throwing; null simply compares unequal.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Logged on every failing call, so each external getter invoked while storage is
			// unavailable adds another error line.
			FabricLogs.getLogger().error("Fabric", "External Storage is not mounted and/or writable\n" +
					"Have you declared android.permission.WRITE_EXTERNAL_STORAGE in the manifest?");
			return false;
		}

		return true;
	}
}
