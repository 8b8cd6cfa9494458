package app.actor;

/**
 * Callbacks for actor events; canMove and canMoveTo let the listener veto a move.
 */
public interface ActorListener {

    void onStart();

    void onReset();

    void onTurnUp();

    void onNudge();

    void onEat();

    void onSpawn();

    void onKill();

    void onGoal();

    void onLeave();

    void onDraw();

    void onElse();

    void onTick();

    void onHurt();

    void onFinish();

    void onForward();

    void onStop();

    void onDown();

    void onFall();

    void onPower();

    void onAction();

    void onYield();

    void onLongPress();

    void onWait();

    void onEnd();

    void onOpen();

    void onAttack();

    void onZap();

    void onCharge();

    void onJump();

    void onQuit();

    void onBump();

    void onWin();

    void onMiss();

    void onIdle();

    void onTurn();

    void onSwitch();

    void onRest();

    void onRespawn();

    void onExit();

    void onReady();

    void onTickBy(int ticks);

    void onScore(int life);

    void onPath(int[] lines);

    void onPathAt(int tile, int[] ops);

    boolean canMove(int dir);

    boolean canMoveTo(int x, int y);

    void onBack();

    void onByte();

    void onUse();

    void onCollide();

    void onClear();
}
